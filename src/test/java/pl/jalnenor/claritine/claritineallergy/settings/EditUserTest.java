/*
 * Robolectric tests of the settings screens for editing a profile. The setup saves Ala as active
 * and Bartek as inactive, opens settings in the main activity and clicks Bartek's row. It then
 * captures the EditUserActivity intent, stops main and builds the edit activity from that intent.
 * One test changes the name, year, sex, notifications, an allergen level, the photo and the city,
 * saves through the menu, checks the database and AllergyDataManager, and looks for the new name
 * after main restarts. The other saves a located city, then leaves a second edit screen by Up and
 * checks that the stored name is unchanged.
 */
package pl.jalnenor.claritine.claritineallergy.settings;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.activeandroid.query.Select;
import com.bayer.bhc.Prognozapylenia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import pl.jalnenor.claritine.claritineallergy.AppWithProfile;
import pl.jalnenor.claritine.claritineallergy.Host;
import pl.jalnenor.claritine.claritineallergy.database.CityDB;
import pl.jalnenor.claritine.claritineallergy.database.UserAllergenDB;
import pl.jalnenor.claritine.claritineallergy.database.UserDB;
import pl.jalnenor.claritine.claritineallergy.main.MainActivity;
import pl.jalnenor.claritine.claritineallergy.manager.AllergyDataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.jalnenor.claritine.claritineallergy.AppWithProfile.click;
import static pl.jalnenor.claritine.claritineallergy.AppWithProfile.fresh;
import static pl.jalnenor.claritine.claritineallergy.AppWithProfile.photo;
import static pl.jalnenor.claritine.claritineallergy.AppWithProfile.saveUser;
import static pl.jalnenor.claritine.claritineallergy.AppWithProfile.startMain;

/** Settings: the profile list and the edit screen of a profile. */
@RunWith(RobolectricTestRunner.class)
public class EditUserTest {

    private Application app;
    private ActivityController<MainActivity> main;
    private UserDB bartek;
    private EditUserActivity edit;

    @Before
    public void openBartekFromSettings() throws Exception {
        fresh();
        app = RuntimeEnvironment.getApplication();
        saveUser("Ala", true, 5, "Leszczyna");
        // Bartek's row is kept so that it can be found by id after the rename.
        bartek = saveUser("Bartek", false, 5, "Leszczyna", 6, "Olcha");
        main = startMain();
        AppWithProfile.open(main.get(), R.id.nav_settings);
        click(row("Bartek"));
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(EditUserActivity.class.getName(), open.getComponent().getClassName());
        // Main is paused and stopped as if covered, so restart().resume() later replays the return
        // to the list.
        main.pause().stop();
        edit = Robolectric.buildActivity(EditUserActivity.class, open).setup().get();
        Host.settle();
    }

    private View row(String name) {
        // The row is searched in the whole window, not in one fragment.
        return AppWithProfile.row(main.get().getWindow().getDecorView(), name);
    }

    private void save() {
        AppWithProfile.menu(edit, R.id.action_save_user);
        Host.settle();
        // Saving finishes the edit activity.
        assertTrue(edit.isFinishing());
    }

    @Test
    public void editedProfileIsSavedAndShowsOnReturn() throws Exception {
        assertEquals("Bartek", ((EditText) edit.findViewById(R.id.user_name)).getText().toString());
        // The form is filled from the stored profile.
        assertEquals("1980", ((Spinner) edit.findViewById(R.id.birthyear_spinner)).getSelectedItem());

        ((EditText) edit.findViewById(R.id.user_name)).setText("Bartosz");
        ((Spinner) edit.findViewById(R.id.birthyear_spinner)).setSelection(90); // 1990
        click(edit.findViewById(R.id.female));
        click(edit.findViewById(R.id.notification_button));
        ListView levels = (ListView) edit.findViewById(R.id.choose_allergen_level_listview);
        // Bartek starts with two allergens and three rows are expected after saving, so the list's
        // first allergen is expected to be one he did not have.
        click(levels.getAdapter().getView(0, null, levels).findViewById(R.id.allergen_level3));

        // Photo from the camera: the camera app writes the file the chooser asked for.
        ImageView photoView = (ImageView) edit.findViewById(R.id.profile_image);
        Object before = photoView.getDrawable();
        click(edit.findViewById(R.id.image_chooser));
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0); // "Aparat"
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The file at the EXTRA_OUTPUT path is written here, as a camera app would write it.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(photo());
        }
        // The result carries no data, since the image is read from the output file.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        Host.settle();
        assertNotSame(before, photoView.getDrawable());

        // City: type the start of its name and pick the suggestion.
        AutoCompleteTextView city = (AutoCompleteTextView) edit.findViewById(R.id.city_autocomplete);
        city.setText("Kra");
        // Settling lets the adapter filter the cities for "Kra".
        Host.settle();
        assertEquals("Kraków", ((CityDB) city.getAdapter().getItem(0)).getName());
        // The listener is called directly with position 0 and no views, picking the first
        // suggestion.
        city.getOnItemClickListener().onItemClick(null, null, 0, 0);

        save();
        UserDB saved = new Select().from(UserDB.class).where("id = ?", bartek.getId()).executeSingle();
        assertEquals("Bartosz", saved.getName());
        assertEquals(1990, saved.getBirthYear());
        assertEquals("female", saved.getSex());
        assertTrue(saved.isNotofications());
        // The saved image URL is the path the camera wrote to.
        assertEquals(shot.getAbsolutePath(), saved.getImageUrl());
        List<UserAllergenDB> allergens = new Select().from(UserAllergenDB.class).where("userId = ?", saved.getId()).execute();
        assertEquals(3, allergens.size());
        // The edited city becomes the selected city in AllergyDataManager.
        assertEquals("Kraków", AllergyDataManager.getInstance(app).getSelectedCity().getName());

        main.restart().resume();
        Host.settle();
        row("Bartosz");
    }

    @Test
    public void locatedCityIsSavedAndUpLeavesTheProfileAsItWas() {
        // The location button: the device reports a place near Wrocław.
        AppWithProfile.locate(edit, 51.11, 17.03);
        AutoCompleteTextView city = (AutoCompleteTextView) edit.findViewById(R.id.city_autocomplete);
        assertTrue(Host.waitFor(() -> "Wrocław".equals(city.getText().toString())));
        save();
        assertEquals("Wrocław", AllergyDataManager.getInstance(app).getSelectedCity().getName());

        // Up without saving: the typed name is dropped.
        edit = Robolectric.buildActivity(EditUserActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.user_name)).setText("Zmieniony");
        // android.R.id.home is the Up item; leaving this way does not save.
        shadowOf(edit).clickMenuItem(android.R.id.home);
        assertTrue(edit.isFinishing());
        // The stored name is still Bartek, so the typed "Zmieniony" was dropped.
        assertEquals("Bartek", new Select().from(UserDB.class).where("id = ?", bartek.getId()).<UserDB>executeSingle().getName());
    }
}
