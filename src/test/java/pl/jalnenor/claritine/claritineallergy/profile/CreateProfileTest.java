/*
 * Robolectric tests of the first-run flow. The launcher is asked where to go with an empty
 * database and is expected to return an intent for CreateProfileActivity, which is built from that
 * intent. After the rules are accepted and the start button is clicked, the pager goes from the
 * name form (0) through the allergen levels, the additional-profile page and the location page to
 * the welcome page (4). The helpers click dialog buttons and then settle pending work. The tests
 * check the saved UserDB and UserAllergenDB rows, the error dialog and the skip button, and how a
 * gallery image is copied and shown.
 */
package pl.jalnenor.claritine.claritineallergy.profile;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.bayer.bhc.Prognozapylenia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.List;

import pl.jalnenor.claritine.claritineallergy.Host;
import pl.jalnenor.claritine.claritineallergy.database.UserAllergenDB;
import pl.jalnenor.claritine.claritineallergy.database.UserDB;
import pl.jalnenor.claritine.claritineallergy.location.LocationFragment;
import pl.jalnenor.claritine.claritineallergy.main.MainActivity;
import pl.jalnenor.claritine.claritineallergy.manager.AllergyDataManager;
import pl.jalnenor.claritine.claritineallergy.preferences.AppPreferences;
import pl.jalnenor.claritine.claritineallergy.tools.CustomViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.jalnenor.claritine.claritineallergy.AppWithProfile.click;
import static pl.jalnenor.claritine.claritineallergy.AppWithProfile.fresh;
import static pl.jalnenor.claritine.claritineallergy.AppWithProfile.launch;
import static pl.jalnenor.claritine.claritineallergy.AppWithProfile.page;
import static pl.jalnenor.claritine.claritineallergy.AppWithProfile.photo;

/** The first-profile pager, driven from the launcher as a user goes through it. */
@RunWith(RobolectricTestRunner.class)
public class CreateProfileTest {

    private Application app;
    private CreateProfileActivity activity;

    @Before
    public void firstRun() throws Exception {
        // A fresh install: the app's process-wide singletons start empty.
        fresh();
        app = RuntimeEnvironment.getApplication();
        // With no saved profile, the launcher's next activity must be the profile creation.
        Intent next = launch(null);
        assertEquals(CreateProfileActivity.class.getName(), next.getComponent().getClassName());
        activity = Robolectric.buildActivity(CreateProfileActivity.class, next).setup().get();
        Host.settle();
    }

    private int currentPage() {
        return ((CustomViewPager) activity.findViewById(R.id.pager)).getCurrentItem();
    }

    private void acceptRulesAndStart() {
        // On first run the rules dialog is the latest dialog shown.
        Dialog rules = ShadowDialog.getLatestDialog();
        click(rules.findViewById(R.id.accept_button));
        // Acceptance is persisted in AppPreferences, not only on the dialog.
        assertTrue(AppPreferences.getInstance(app).isRulesAccepted());
        click(page(activity, PreProfileFragment.class).findViewById(R.id.start_button));
        Host.settle();
        assertEquals(0, currentPage());
    }

    private static void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checking that it is showing keeps a stale, dismissed dialog from an earlier step from
        // being clicked.
        assertTrue(dialog.isShowing());
        click(dialog.getButton(button));
        Host.settle();
    }

    @Test
    public void firstProfileIsSavedAndOpensMainScreenAfterRestart() {
        acceptRulesAndStart();

        View form = page(activity, CreateProfileFragment.class);
        ((EditText) form.findViewById(R.id.user_name)).setText("Ala");
        ((Spinner) form.findViewById(R.id.birthyear_spinner)).setSelection(86); // 1985
        click(form.findViewById(R.id.female));
        click(form.findViewById(R.id.forward));
        Host.settle();
        assertEquals(1, currentPage());

        // Level 2 for the first allergen of the list, then the notifications question: yes.
        View levels = page(activity, ChooseAllergensFragment.class);
        ListView list = (ListView) levels.findViewById(R.id.choose_allergen_level_listview);
        // getView builds a detached row for item 0; clicking its level-2 button still goes through
        // the adapter's listener.
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.allergen_level2));
        click(levels.findViewById(R.id.forward));
        // "Yes" to notifications gives isNotofications() true below.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, currentPage());

        click(page(activity, CreateAdditionalProfileFragment.class).findViewById(R.id.forward));
        Host.settle();
        assertEquals(3, currentPage());

        // The GPS question comes a moment after the location page opens: no, keep the city.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // answer asserts that the dialog is showing, so a question that comes later than the 300
        // ms idled fails here.
        answer(DialogInterface.BUTTON_NEGATIVE);
        click(page(activity, LocationFragment.class).findViewById(R.id.forward));
        Host.settle();
        assertEquals(4, currentPage());
        View welcome = page(activity, WelcomeFragment.class);
        // The greeting is the welcome string, one space, then the name.
        assertEquals(app.getString(R.string.welcome) + " Ala", ((TextView) welcome.findViewById(R.id.user_welcome)).getText().toString());

        click(welcome.findViewById(R.id.start_button));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Starting the main screen also finishes the creation activity.
        assertTrue(activity.isFinishing());

        UserDB saved = new Select().from(UserDB.class).where("active = ?", true).executeSingle();
        assertEquals("Ala", saved.getName());
        // The saved year confirms that spinner position 86 holds 1985.
        assertEquals(1985, saved.getBirthYear());
        assertEquals("female", saved.getSex());
        assertTrue(saved.isNotofications());
        List<UserAllergenDB> allergens = new Select().from(UserAllergenDB.class).where("userId = ?", saved.getId()).execute();
        // Only the allergen given a level is saved, unlike a profile with no level chosen, which
        // keeps them all.
        assertEquals(1, allergens.size());
        assertEquals(2, allergens.get(0).getAllergyLevel());

        // A new start of the launcher goes straight to the main screen with that user.
        AllergyDataManager.getInstance(app).setUser(null);
        assertEquals(MainActivity.class.getName(), launch(null).getComponent().getClassName());
        assertEquals("Ala", AllergyDataManager.getInstance(app).getUser().getName());
        assertEquals(1, AllergyDataManager.getInstance(app).getUser().getUserAllergens().size());
    }

    @Test
    public void incompleteFormShowsErrorAndSkipSavesAnonymous() {
        acceptRulesAndStart();
        View form = page(activity, CreateProfileFragment.class);

        // A name without birth year and sex stays on the form with an error dialog.
        ((EditText) form.findViewById(R.id.user_name)).setText("");
        click(form.findViewById(R.id.forward));
        Host.settle();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        // The error text is read from the dialog's standard message view.
        assertEquals(app.getString(R.string.profile_data_error), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        click(error.getButton(DialogInterface.BUTTON_NEUTRAL));
        assertFalse(error.isShowing());
        // Closing the error leaves the pager on the form.
        assertEquals(0, currentPage());

        // The toolbar skip saves the profile as "Anonimowy" and goes on to the allergen levels.
        click(activity.findViewById(R.id.skip));
        Host.settle();
        assertEquals(1, currentPage());
        UserDB user = AllergyDataManager.getInstance(app).getUser();
        // Skipping with an empty name saves the user under "Anonimowy".
        assertEquals("Anonimowy", user.getName());
    }

    @Test
    public void galleryPhotoShowsOnTheProfile() throws Exception {
        acceptRulesAndStart();
        View form = page(activity, CreateProfileFragment.class);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked URI is served with photo() bytes, so the app's copy reads real image data.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo()));

        ImageView shown = (ImageView) form.findViewById(R.id.profile_image);
        Drawable before = shown.getDrawable();

        // A cancelled pick changes nothing; a picked image is copied into the app and shown.
        shadowOf(activity).receiveResult(pickFromGallery(form), Activity.RESULT_CANCELED, null);
        // A cancelled pick leaves the very same drawable instance.
        assertSame(before, shown.getDrawable());
        shadowOf(activity).receiveResult(pickFromGallery(form), Activity.RESULT_OK, new Intent().setData(picked));
        Host.settle();
        assertNotSame(before, shown.getDrawable());

        ((EditText) form.findViewById(R.id.user_name)).setText("Ola");
        click(activity.findViewById(R.id.skip));
        String path = AllergyDataManager.getInstance(app).getUser().getImageUrl();
        // The saved image URL is a local file path, and the copy is not empty.
        assertTrue(new File(path).length() > 0);
    }

    private Intent pickFromGallery(View form) {
        click(form.findViewById(R.id.image_chooser));
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(chooser.getListView()).performItemClick(1); // "Galeria"
        // The request recorded with the pick is what receiveResult needs to route the result back
        // to it.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        return pick;
    }
}
