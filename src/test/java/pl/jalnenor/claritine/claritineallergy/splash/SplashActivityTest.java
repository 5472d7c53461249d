/*
 * Robolectric checks of where the launcher activity sends the user. Each test resets the app's
 * singletons, then seeds users and the app-inited preference through AppWithProfile and
 * AppPreferences. It then calls launch, which resolves and starts the launcher activity with the
 * given extras and returns the intent that activity started. Profile creation is expected unless
 * the inited flag is set and an active user exists. In that case MainActivity receives the
 * notification extras unchanged, and the data manager holds that user.
 */
package pl.jalnenor.claritine.claritineallergy.splash;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.activeandroid.query.Select;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.jalnenor.claritine.claritineallergy.AppWithProfile;
import pl.jalnenor.claritine.claritineallergy.ClaritineAllergyApp;
import pl.jalnenor.claritine.claritineallergy.database.CityDB;
import pl.jalnenor.claritine.claritineallergy.database.UserDB;
import pl.jalnenor.claritine.claritineallergy.main.MainActivity;
import pl.jalnenor.claritine.claritineallergy.manager.AllergyDataManager;
import pl.jalnenor.claritine.claritineallergy.preferences.AppPreferences;
import pl.jalnenor.claritine.claritineallergy.profile.CreateProfileActivity;
import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Application app;

    @Before
    public void freshProcess() throws Exception {
        // A new process on a device: the app's singletons start empty.
        AppWithProfile.fresh();
        app = RuntimeEnvironment.getApplication();
    }

    /** Launches the manifest's launcher activity as a launcher does and returns the intent it starts. */
    private Intent launch(Intent extras) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Taking the first match relies on there being one launcher entry; the assertion below
        // fails the test when that entry is not SplashActivity.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        assertEquals(SplashActivity.class.getName(), info.activityInfo.name);
        Intent intent = launcher.setClassName(app, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(extras);
        // setup() runs create, start and resume, so the splash must have chosen its route and
        // called finish by the time it returns.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertTrue(splash.isFinishing());
        // This is the intent recorded by the splash's startActivity; it is null if none was
        // started, and callers then fail on getComponent.
        return shadowOf(splash).getNextStartedActivity();
    }

    private UserDB saveUser(String name, boolean active) {
        // Each user is saved with the allergen Brzoza, which the second test expects as the active
        // user's single allergen.
        return AppWithProfile.saveUser(name, active, 1, "Brzoza");
    }

    @Test
    public void firstRunOpensProfileCreationOnTheSetUpApp() {
        // These three checks pass only if the real application class ran its start-up, seeding the
        // city table and setting the default font.
        assertTrue(app instanceof ClaritineAllergyApp);
        assertTrue(new Select().from(CityDB.class).count() > 0);
        assertEquals("Open_Sans/OpenSans-Regular.ttf", CalligraphyConfig.get().getFontPath());

        Intent next = launch(new Intent());
        assertEquals(CreateProfileActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterRunOpensMainWithTheActiveUserAndTheNotificationExtras() {
        // An inactive user is saved first, so code that picked the first or any user would fail
        // the id check below.
        saveUser("Ola", false);
        UserDB active = saveUser("Jan", true);
        AppPreferences.getInstance(app).setAppInited(true);

        Intent next = launch(new Intent().putExtra("screenId", "calendar.5").putExtra("pollId", "7")
                .putExtra("messageId", "3").putExtra("notificationProfileId", "12"));

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("calendar.5", next.getStringExtra("screenId"));
        assertEquals("7", next.getStringExtra("pollId"));
        assertEquals("3", next.getStringExtra("messageId"));
        assertEquals("12", next.getStringExtra("notificationProfileId"));
        UserDB current = AllergyDataManager.getInstance(app).getUser();
        assertEquals(active.getId(), current.getId());
        assertEquals(1, current.getUserAllergens().size());
        assertEquals("Brzoza", current.getUserAllergens().get(0).getAllergenName());
    }

    @Test
    public void profileCreationUntilTheFlowHasFinishedWithAnActiveUser() {
        // Flow finished but no active user.
        saveUser("Ola", false);
        // Only the flag is set here; with no active user the splash must still open profile
        // creation.
        AppPreferences.getInstance(app).setAppInited(true);
        assertEquals(CreateProfileActivity.class.getName(), launch(new Intent()).getComponent().getClassName());

        // Active user saved but the flow never finished.
        saveUser("Jan", true);
        AppPreferences.getInstance(app).setAppInited(false);
        assertEquals(CreateProfileActivity.class.getName(), launch(new Intent()).getComponent().getClassName());
    }
}
