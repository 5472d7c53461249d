/*
 * Robolectric tests cover the mood dialog opened from the toolbar's mood action. saveMood sets the
 * slider and taps add, and the tests then check the toolbar icon, the mood diary and the stored
 * UserMoodDB row. Icons are compared by ConstantState identity against drawables loaded from
 * resources. The tests expect a saved value of 7 to give the bad-mood icon and 4 the user_mood
 * icon. Saving twice on the same day must leave one row, stamped at today's midnight and holding
 * the latest value, which the reopened dialog starts from.
 */
package pl.jalnenor.claritine.claritineallergy.mood;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.bayer.bhc.Prognozapylenia.R;
import com.rey.material.widget.Slider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import pl.jalnenor.claritine.claritineallergy.AppWithProfile;
import pl.jalnenor.claritine.claritineallergy.database.UserMoodDB;
import pl.jalnenor.claritine.claritineallergy.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MoodDialogTest {

    private static Drawable.ConstantState icon(MainActivity main) {
        // The icon is read from the toolbar's mood menu item, and its ConstantState allows
        // identity comparison with resource drawables.
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_mood).getIcon().getConstantState();
    }

    private static Drawable.ConstantState drawable(MainActivity main, int id) {
        return ContextCompat.getDrawable(main, id).getConstantState();
    }

    /**
     * Opens the dialog through the menu, sets the slider value directly, then taps add. The dialog
     * is returned so that callers can check it closed.
     */
    private static Dialog saveMood(MainActivity main, int value) {
        AppWithProfile.menu(main, R.id.action_mood);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Slider) dialog.findViewById(R.id.mood_slider)).setValue(value, false);
        dialog.findViewById(R.id.add).performClick();
        return dialog;
    }

    @Test
    public void savedMoodSetsIconAndShowsInDiary() throws Exception {
        MainActivity main = AppWithProfile.mainWith(5, "Brzoza");
        // Before any mood is saved, the icon is the not-specified one.
        assertSame(drawable(main, R.drawable.mood_not_specified), icon(main));

        Dialog dialog = saveMood(main, 7);
        assertFalse(dialog.isShowing());
        assertSame(drawable(main, R.drawable.user_mood_bad), icon(main));
        assertNotSame(drawable(main, R.drawable.user_mood), icon(main));

        AppWithProfile.open(main, R.id.nav_mood_diary);
        // The diary counts the one saved value of 7 as one bad-mood day.
        assertEquals("1", ((TextView) main.findViewById(R.id.bad_mood_days_num)).getText().toString());
    }

    @Test
    public void dialogStartsFromTodaysMoodAndSavingAgainReplacesIt() throws Exception {
        MainActivity main = AppWithProfile.mainWith(5, "Brzoza");
        saveMood(main, 8);

        Dialog dialog = saveMood(main, 4);
        assertSame(drawable(main, R.drawable.user_mood), icon(main));
        UserMoodDB mood = new Select().from(UserMoodDB.class).executeSingle();
        // The second save on the same day replaces the first instead of adding a row.
        assertEquals(1, new Select().from(UserMoodDB.class).count());
        assertTrue(mood.isMood());
        assertEquals(4, mood.getMoodNumber());
        // Midnight is built in local time, so the stored timestamp must be the start of today
        // rather than the moment of saving.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        assertEquals(midnight.getTimeInMillis(), mood.getTimestamp());

        AppWithProfile.menu(main, R.id.action_mood);
        Dialog reopened = ShadowDialog.getLatestDialog();
        // Reopening shows a new dialog, whose slider must start from the saved 4.
        assertTrue(reopened != dialog);
        assertEquals(4, ((Slider) reopened.findViewById(R.id.mood_slider)).getValue());
    }
}
