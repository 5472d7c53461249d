/*
 * Robolectric tests of the profile switch on the start pager and of adding a profile from it.
 * Before each test, the database is reset and two profiles are saved: Ala, active, and Bartek,
 * inactive. The main activity starts, the test waits for Ala's one-row forecast, and clicking the
 * users counter moves the pager to page 1. One test picks Bartek and checks that the active row,
 * the forecast header and the forecast rows follow him. The other walks CreateProfileActivity in
 * adding mode, then returns to the main activity and checks that Ala is still the current user.
 */
package pl.jalnenor.claritine.claritineallergy.profile;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import pl.jalnenor.claritine.claritineallergy.AppWithProfile;
import pl.jalnenor.claritine.claritineallergy.Host;
import pl.jalnenor.claritine.claritineallergy.database.UserAllergenDB;
import pl.jalnenor.claritine.claritineallergy.database.UserDB;
import pl.jalnenor.claritine.claritineallergy.forecast.AllergenForecastFragment;
import pl.jalnenor.claritine.claritineallergy.main.MainActivity;
import pl.jalnenor.claritine.claritineallergy.manager.AllergyDataManager;
import pl.jalnenor.claritine.claritineallergy.tools.CustomViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.jalnenor.claritine.claritineallergy.AppWithProfile.click;
import static pl.jalnenor.claritine.claritineallergy.AppWithProfile.fresh;
import static pl.jalnenor.claritine.claritineallergy.AppWithProfile.page;
import static pl.jalnenor.claritine.claritineallergy.AppWithProfile.saveUser;
import static pl.jalnenor.claritine.claritineallergy.AppWithProfile.startMain;

/** The profile switch on page 1 of the start pager, with two saved profiles. */
@RunWith(RobolectricTestRunner.class)
public class ChooseCurrentUserTest {

    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void twoProfiles() throws Exception {
        // Reset first, so rows and singletons from an earlier test do not mix with the two
        // profiles saved here.
        fresh();
        app = RuntimeEnvironment.getApplication();
        saveUser("Ala", true, 5, "Leszczyna");
        // After the name and the active flag, the arguments come in pairs. Ala has one pair and
        // Bartek two, matching the one and two forecast rows waited for.
        saveUser("Bartek", false, 5, "Leszczyna", 6, "Olcha");
        controller = startMain();
        main = controller.get();
        // The forecast loads asynchronously; waitFor returns false if it never arrives, and the
        // assertion fails on that.
        assertTrue(Host.waitFor(() -> forecastRows() == 1));
        click(main.findViewById(R.id.users_count));
        assertEquals(1, pager().getCurrentItem());
    }

    private CustomViewPager pager() {
        return (CustomViewPager) main.findViewById(R.id.pager);
    }

    private int forecastRows() {
        ListView list = (ListView) page(main, AllergenForecastFragment.class).findViewById(R.id.allergen_forecast_listview);
        // -1 marks "not loaded yet" separately from an empty list.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private View row(String name) {
        return AppWithProfile.row(page(main, ChooseCurrentUserFragment.class), name);
    }

    @Test
    public void pickingAProfileMakesItCurrentAndReloadsTheForecast() {
        click(row("Bartek"));
        Host.settle();

        // Picking a profile sends the pager back to the forecast page.
        assertEquals(0, pager().getCurrentItem());
        UserDB active = new Select().from(UserDB.class).where("active = ?", true).executeSingle();
        assertEquals("Bartek", active.getName());
        // Exactly one active row proves that Ala was deactivated, not just that Bartek was
        // activated.
        assertEquals(1, new Select().from(UserDB.class).where("active = ?", true).execute().size());
        View forecast = page(main, AllergenForecastFragment.class);
        assertEquals("Bartek", ((TextView) forecast.findViewById(R.id.user_name)).getText().toString());
        // The forecast list reloads to Bartek's two rows.
        assertTrue(Host.waitFor(() -> forecastRows() == 2));
    }

    @Test
    public void addedProfileEndsAfterItsAllergensAndStaysInactive() {
        click(page(main, ChooseCurrentUserFragment.class).findViewById(R.id.create_additional_profile_button));
        Intent adding = shadowOf(main).getNextStartedActivity();
        assertTrue(adding.getBooleanExtra(CreateProfileActivity.ADDING_PROFILE_EXTRA, false));
        // Main is paused and stopped as if covered by the new activity, so restart().resume()
        // below replays the return.
        controller.pause().stop();
        // Robolectric only records the start, so the activity is built here from the captured
        // intent.
        CreateProfileActivity create = Robolectric.buildActivity(CreateProfileActivity.class, adding).setup().get();
        Host.settle();

        // Adding starts at the name form, with no rules dialog and no skip.
        assertEquals(0, ((CustomViewPager) create.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.GONE, create.findViewById(R.id.skip).getVisibility());
        View form = page(create, CreateProfileFragment.class);
        assertEquals(app.getString(R.string.select_sex_additional), ((TextView) form.findViewById(R.id.sext_tv)).getText().toString());
        ((EditText) form.findViewById(R.id.user_name)).setText("Celina");
        ((Spinner) form.findViewById(R.id.birthyear_spinner)).setSelection(100);
        click(form.findViewById(R.id.male));
        click(form.findViewById(R.id.forward));
        Host.settle();

        // No level chosen: all allergens are kept; notifications: no.
        click(page(create, ChooseAllergensFragment.class).findViewById(R.id.forward));
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative answer means no notifications, which shows up in isNotofications() below.
        click(question.getButton(DialogInterface.BUTTON_NEGATIVE));
        Host.settle();
        click(page(create, CreateAdditionalProfileFragment.class).findViewById(R.id.forward));
        // The last page's forward button finishes the adding flow.
        assertTrue(create.isFinishing());

        UserDB added = new Select().from(UserDB.class).where("name = ?", "Celina").executeSingle();
        assertFalse(added.isActive());
        assertFalse(added.isNotofications());
        List<UserAllergenDB> allergens = new Select().from(UserAllergenDB.class).where("userId = ?", added.getId()).execute();
        // With no level chosen, one row is saved per allergen of the full list.
        assertEquals(ChooseAllergensFragment.loadAllergens().size(), allergens.size());

        // Back on the start pager the list shows the new profile; Ala stays current.
        controller.restart().resume();
        Host.settle();
        // Called for its lookup of the new entry in the refreshed list.
        row("Celina");
        // Adding a profile does not change the user held by AllergyDataManager.
        assertEquals("Ala", AllergyDataManager.getInstance(app).getUser().getName());
    }
}
