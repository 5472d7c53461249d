/*
 * Robolectric tests of the mood diary screen. Each test builds a main activity with one saved
 * profile through AppWithProfile and opens the diary from the navigation. It then rates days
 * through the calendar grid's dialog and checks the counters, the cell flags and the mail that
 * sharing sends. The helpers find a day's grid position by matching each cell's day text, so
 * positions shift with the leading cells of the month. Every click that saves is followed by
 * idling the main looper, so updates posted to it run before the assertions read the views.
 */
package pl.jalnenor.claritine.claritineallergy.mood;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bayer.bhc.Prognozapylenia.R;
import com.rey.material.widget.Slider;

import com.activeandroid.query.Select;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import pl.jalnenor.claritine.claritineallergy.AppWithProfile;
import pl.jalnenor.claritine.claritineallergy.database.UserMoodDB;
import pl.jalnenor.claritine.claritineallergy.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoodDiaryTest {

    /** Taps the cell of the given day of the viewed month, sets the slider and saves. */
    private static void rateDay(GridView grid, int day, int value) {
        Dialog dialog = tap(grid, day);
        ((Slider) dialog.findViewById(R.id.mood_slider)).setValue(value, false);
        dialog.findViewById(R.id.add).performClick();
        // Saving posts work to the main looper; without idling here, the callers would read
        // counters from before the save.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a day cell; returns the dialog shown last (the same one as before when nothing opened). */
    private static Dialog tap(GridView grid, int day) {
        int position = position(grid, day);
        // No row view is passed, and the position also serves as the item id; the grid's item
        // click listener opens the rating dialog.
        grid.performItemClick(null, position, position);
        // The latest dialog stays returned even after it is dismissed, so a caller compares
        // identity to tell that a tap opened nothing.
        return ShadowDialog.getLatestDialog();
    }

    private static int position(GridView grid, int day) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (String.valueOf(day).equals(((CalendarDay) grid.getAdapter().getItem(i)).getDayText())) {
                return i;
            }
        }
        // Failing here makes a missing day fail the test, instead of handing an index like -1 to
        // the grid.
        throw new AssertionError("no cell for day " + day);
    }

    private static CalendarDay cell(GridView grid, int day) {
        return (CalendarDay) grid.getAdapter().getItem(position(grid, day));
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void ratedDaysShowInGridAndCounters() throws Exception {
        MainActivity main = AppWithProfile.mainWith(5, "Brzoza");
        AppWithProfile.open(main, R.id.nav_mood_diary);
        GridView grid = (GridView) main.findViewById(R.id.calendar);
        // These assertions depend on the real current date.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        rateDay(grid, today, 2);
        // The current month counts only days up to today. On the 10th the label reads "10 dni",
        // and with one rated day "no mood" shows 10 - 1 = 9.
        assertEquals(today + " dni", text(main, R.id.all_counter));
        assertEquals("1", text(main, R.id.good_mood_days_num));
        assertEquals("0", text(main, R.id.bad_mood_days_num));
        assertEquals(String.valueOf(today - 1), text(main, R.id.no_mood_days_num));
        assertTrue(cell(grid, today).isToday() && cell(grid, today).isGoodMood());

        // today's cell, reused for another day, gets that day's plain text colour back
        MoodCalendarAdapter adapter = (MoodCalendarAdapter) grid.getAdapter();
        int todayPosition = position(grid, today);
        // A fresh view for today's cell is expected to have white day text.
        View reused = adapter.getView(todayPosition, null, grid);
        TextView dayText = (TextView) reused.findViewById(R.id.day_value);
        assertEquals(ContextCompat.getColor(main, R.color.white), dayText.getCurrentTextColor());
        // Rebinding the same view to another day (day 1, or day 2 when today is the 1st) must
        // reset the colour to black, or a recycled today-cell would leak its styling.
        adapter.getView(position(grid, today == 1 ? 2 : 1), reused, grid);
        assertEquals(ContextCompat.getColor(main, R.color.black), dayText.getCurrentTextColor());
    }

    @Test
    public void eachEarlierMonthShowsAndSendsItsOwnDays() throws Exception {
        MainActivity main = AppWithProfile.mainWith(5, "Brzoza");
        AppWithProfile.open(main, R.id.nav_mood_diary);
        GridView grid = (GridView) main.findViewById(R.id.calendar);
        SimpleDateFormat header = new SimpleDateFormat("MMMM yyyy");
        // from the 29th to the 31st today's day does not fit in a shorter month
        for (int month = 0; month < Calendar.getInstance().get(Calendar.MONTH); month++) {
            ((Spinner) main.findViewById(R.id.mood_month_spinner)).setSelection(month);
            // The month change is applied through the spinner's selection callback, which runs
            // only once the looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            Calendar first = Calendar.getInstance();
            // The day is set to 1 before the month, so that on the 31st, moving to a 30-day month
            // does not roll over into the next month.
            first.set(Calendar.DAY_OF_MONTH, 1);
            first.set(Calendar.MONTH, month);
            int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
            assertEquals(days + " dni", text(main, R.id.all_counter));
            // The weeks start on Monday: Monday (2) maps to 0 leading cells and Wednesday (4) to
            // 2, while Sunday gives 6.
            assertEquals(first.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 6 : first.get(Calendar.DAY_OF_WEEK) - 2, position(grid, 1));
            // Called only for its lookup, which throws if the month's last day has no cell.
            cell(grid, days);

            AppWithProfile.menu(main, R.id.menu_item_share);
            Intent chooser = shadowOf(main).getNextStartedActivity();
            String body = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
            // The share body is expected to carry the viewed month's header, formatted "MMMM yyyy"
            // in the default locale, on its own line after ": ".
            assertTrue(body, body.contains(": \r\n" + header.format(first.getTime()) + "\r\n"));
        }
    }

    @Test
    public void fourIsGoodFiveIsBadAndRatingADayAgainReplacesIt() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Days 1 and 2 both get rated, and both must not lie after today.
        Assume.assumeTrue(today >= 2);
        MainActivity main = AppWithProfile.mainWith(5, "Brzoza");
        AppWithProfile.open(main, R.id.nav_mood_diary);
        GridView grid = (GridView) main.findViewById(R.id.calendar);

        rateDay(grid, 1, 4);
        // Ratings of 4 and 5 fall on opposite sides of the good/bad split.
        rateDay(grid, 2, 5);
        assertTrue(cell(grid, 1).isGoodMood() && cell(grid, 2).isBadMood());
        assertEquals("1", text(main, R.id.good_mood_days_num));
        assertEquals("1", text(main, R.id.bad_mood_days_num));

        Dialog again = tap(grid, 1);
        // A day that is already rated reopens with its stored value.
        assertEquals(4, ((Slider) again.findViewById(R.id.mood_slider)).getValue());
        ((Slider) again.findViewById(R.id.mood_slider)).setValue(9, false);
        again.findViewById(R.id.add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", text(main, R.id.good_mood_days_num));
        assertEquals("2", text(main, R.id.bad_mood_days_num));
        assertEquals(String.valueOf(today - 2), text(main, R.id.no_mood_days_num));
        // Rating day 1 again moves it from good to bad. Only two rows exist afterwards, so the
        // second rating replaced the first row instead of adding one.
        assertEquals(2, new Select().from(UserMoodDB.class).count());

        // a day after today opens nothing
        if (today < Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH)) {
            // Only checked when tomorrow is in this month; a future day must open no dialog, so
            // the latest dialog is still the one from day 1.
            assertTrue(tap(grid, today + 1) == again);
        }
    }

    @Test
    public void earlierMonthCountsAllItsDaysAndIsSentByMail() throws Exception {
        Calendar now = Calendar.getInstance();
        // The earlier month is chosen by spinner position month - 1, which needs the current month
        // not to be January.
        Assume.assumeTrue(now.get(Calendar.MONTH) > 0);
        MainActivity main = AppWithProfile.mainWith(5, "Brzoza");
        AppWithProfile.open(main, R.id.nav_mood_diary);
        GridView grid = (GridView) main.findViewById(R.id.calendar);
        // Today is rated bad (8) in the current month; the earlier month then shows 0 bad days, so
        // the counts are per month.
        rateDay(grid, now.get(Calendar.DAY_OF_MONTH), 8);

        ((Spinner) main.findViewById(R.id.mood_month_spinner)).setSelection(now.get(Calendar.MONTH) - 1);
        shadowOf(Looper.getMainLooper()).idle();
        Calendar earlier = Calendar.getInstance();
        earlier.set(Calendar.DAY_OF_MONTH, 1);
        // Setting day 1 before subtracting a month avoids skipping a short month.
        earlier.add(Calendar.MONTH, -1);
        int days = earlier.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Unlike the current month, an earlier month counts all of its days.
        assertEquals(days + " dni", text(main, R.id.all_counter));
        assertEquals("0", text(main, R.id.bad_mood_days_num));
        rateDay(grid, 1, 3);
        assertEquals("1", text(main, R.id.good_mood_days_num));
        assertEquals(String.valueOf(days - 1), text(main, R.id.no_mood_days_num));

        AppWithProfile.menu(main, R.id.menu_item_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Sharing opens a chooser that wraps an ACTION_SEND mail intent of type message/rfc822.
        assertEquals("message/rfc822", mail.getType());
        assertEquals(main.getString(R.string.mood_diary), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        SimpleDateFormat day = new SimpleDateFormat("dd MMMM yyyy");
        assertTrue(body, body.contains("Dni: " + days + "\r\n"));
        // Each rated day is listed under its section as "dd MMMM yyyy, ocena - N".
        assertTrue(body, body.contains("Dobre: 1\r\n" + day.format(earlier.getTime()) + ", ocena - 3"));
        assertTrue(body, body.contains("Z\u0142e: 0\r\n"));
        String missing = body.substring(body.indexOf("Brak pomiaru: " + (days - 1)));
        // From the missing section onward, each line that ends with the year is one unrated day.
        // In a 30-day month, 29 such lines give 30 split pieces, minus 1 = 29.
        assertEquals(days - 1, missing.split(String.valueOf(earlier.get(Calendar.YEAR)) + "\r\n").length - 1);
        earlier.set(Calendar.DAY_OF_MONTH, days);
        // The month's last day is among the missing ones, so the list runs to the end of the
        // month.
        assertTrue(body, missing.contains(day.format(earlier.getTime())));
    }
}
