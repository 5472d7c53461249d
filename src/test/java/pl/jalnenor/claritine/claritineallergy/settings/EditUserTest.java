package pl.jalnenor.claritine.claritineallergy.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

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
import java.time.Duration;
import java.util.List;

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
import static pl.jalnenor.claritine.claritineallergy.profile.ChooseCurrentUserTest.saveUser;
import static pl.jalnenor.claritine.claritineallergy.profile.ChooseCurrentUserTest.startMain;
import static pl.jalnenor.claritine.claritineallergy.profile.CreateProfileTest.click;
import static pl.jalnenor.claritine.claritineallergy.profile.CreateProfileTest.photo;

/** Settings: the profile list and the edit screen of a profile. */
@RunWith(RobolectricTestRunner.class)
public class EditUserTest {

    private Application app;
    private ActivityController<MainActivity> main;
    private UserDB bartek;
    private EditUserActivity edit;

    @Before
    public void openBartekFromSettings() throws Exception {
        app = RuntimeEnvironment.getApplication();
        saveUser("Ala", true, 5);
        bartek = saveUser("Bartek", false, 5, 6);
        main = startMain(app);

        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        click(row("Bartek"));
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(EditUserActivity.class.getName(), open.getComponent().getClassName());
        main.pause().stop();
        edit = Robolectric.buildActivity(EditUserActivity.class, open).setup().get();
        Host.settle();
    }

    private View row(String name) {
        LinearLayout rows = (LinearLayout) main.get().findViewById(R.id.users_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View v = rows.getChildAt(i);
            if (v instanceof TextView && name.equals(((TextView) v).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private void save() {
        ((Toolbar) edit.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save_user, 0);
        Host.settle();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void editedProfileIsSavedAndShowsOnReturn() throws Exception {
        assertEquals("Bartek", ((EditText) edit.findViewById(R.id.user_name)).getText().toString());
        assertEquals("1980", ((Spinner) edit.findViewById(R.id.birthyear_spinner)).getSelectedItem());

        ((EditText) edit.findViewById(R.id.user_name)).setText("Bartosz");
        ((Spinner) edit.findViewById(R.id.birthyear_spinner)).setSelection(90); // 1990
        click(edit.findViewById(R.id.female));
        click(edit.findViewById(R.id.notification_button));
        ListView levels = (ListView) edit.findViewById(R.id.choose_allergen_level_listview);
        click(levels.getAdapter().getView(0, null, levels).findViewById(R.id.allergen_level3));

        // Photo from the camera: the camera app writes the file the chooser asked for.
        ImageView photoView = (ImageView) edit.findViewById(R.id.profile_image);
        Object before = photoView.getDrawable();
        click(edit.findViewById(R.id.image_chooser));
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0); // "Aparat"
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(photo());
        }
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        Host.settle();
        assertNotSame(before, photoView.getDrawable());

        // City: type the start of its name and pick the suggestion.
        AutoCompleteTextView city = (AutoCompleteTextView) edit.findViewById(R.id.city_autocomplete);
        city.setText("Kra");
        Host.settle();
        assertEquals("Kraków", ((CityDB) city.getAdapter().getItem(0)).getName());
        city.getOnItemClickListener().onItemClick(null, null, 0, 0);

        save();
        UserDB saved = new Select().from(UserDB.class).where("id = ?", bartek.getId()).executeSingle();
        assertEquals("Bartosz", saved.getName());
        assertEquals(1990, saved.getBirthYear());
        assertEquals("female", saved.getSex());
        assertTrue(saved.isNotofications());
        assertEquals(shot.getAbsolutePath(), saved.getImageUrl());
        List<UserAllergenDB> allergens = new Select().from(UserAllergenDB.class).where("userId = ?", saved.getId()).execute();
        assertEquals(3, allergens.size());
        assertEquals("Kraków", AllergyDataManager.getInstance(app).getSelectedCity().getName());

        main.restart().resume();
        Host.settle();
        row("Bartosz");
    }

    @Test
    public void locatedCityIsSavedAndUpLeavesTheProfileAsItWas() {
        // The location button: the device reports a place near Wrocław.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        click(edit.findViewById(R.id.navigation_update));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.11);
        here.setLongitude(17.03);
        shadowOf(locations).simulateLocation(here);
        AutoCompleteTextView city = (AutoCompleteTextView) edit.findViewById(R.id.city_autocomplete);
        assertTrue(Host.waitFor(() -> "Wrocław".equals(city.getText().toString())));
        save();
        assertEquals("Wrocław", AllergyDataManager.getInstance(app).getSelectedCity().getName());

        // Up without saving: the typed name is dropped.
        edit = Robolectric.buildActivity(EditUserActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.user_name)).setText("Zmieniony");
        shadowOf(edit).clickMenuItem(android.R.id.home);
        assertTrue(edit.isFinishing());
        assertEquals("Bartek", new Select().from(UserDB.class).where("id = ?", bartek.getId()).<UserDB>executeSingle().getName());
    }
}
