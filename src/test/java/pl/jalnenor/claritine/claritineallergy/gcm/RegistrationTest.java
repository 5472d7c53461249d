package pl.jalnenor.claritine.claritineallergy.gcm;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.activeandroid.query.Select;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.jalnenor.claritine.claritineallergy.AppWithProfile;
import pl.jalnenor.claritine.claritineallergy.Host;
import pl.jalnenor.claritine.claritineallergy.database.RunLogDB;
import pl.jalnenor.claritine.claritineallergy.database.UserDB;
import pl.jalnenor.claritine.claritineallergy.preferences.AppPreferences;
import stubs.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private Application app;
    private ApiServer api;
    private AppPreferences prefs;

    @Before
    public void freshProcessWithAProfile() throws Exception {
        api = AppWithProfile.fresh().api;
        app = RuntimeEnvironment.getApplication();
        prefs = AppPreferences.getInstance(app);
        UserDB user = AppWithProfile.saveUser("Jan", true, 1, "Brzoza");
        user.setNotofications(true);
        user.save();
        prefs.setAppInited(true);
    }

    /** Starts the app from the launcher, as far as MainActivity, and waits for its registration to be answered. */
    private JsonObject startAndRegister(String method) {
        int before = api.registrations().size();
        AppWithProfile.startMain();
        assertTrue(Host.waitFor(() -> api.registrations().size() > before
                && new Select().from(RunLogDB.class).count() == 0));
        assertEquals(method, api.registrationMethods().get(before));
        return api.registrations().get(before);
    }

    /** Runs the services started so far as Android would, each on its own worker, until the token is stored. */
    private void runStartedServices() {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
            Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);
        }
        assertTrue(Host.waitFor(() -> prefs.getGcmToken() != null));
    }

    @Test
    public void firstStartPostsThenLaterStartsPutWithTheStoredIdAndToken() {
        JsonObject first = startAndRegister("POST");
        String id = prefs.getMobileAppId();
        assertTrue(Long.parseLong(id) > 0);
        assertEquals(1, first.getAsJsonArray("runLog").size());
        assertEquals(1, first.getAsJsonArray("profiles").size());

        // No token yet at the first start: MainActivity started the registration service.
        runStartedServices();

        JsonObject second = startAndRegister("PUT");
        assertEquals(Long.parseLong(id), second.get("id").getAsLong());
        assertEquals(prefs.getGcmToken(), second.get("notificationKeyToken").getAsString());
        // Only the run logged since the last reply is sent.
        assertEquals(1, second.getAsJsonArray("runLog").size());
        assertEquals(id, prefs.getMobileAppId());
    }

    @Test
    public void unknownStoredIdIsDroppedSoTheNextStartRegistersAnew() {
        prefs.setMobileAppId("999999");
        int before = api.registrations().size();
        AppWithProfile.startMain();
        // The PUT is answered with 404: the id is dropped, and the run the server did not take is kept.
        assertTrue(Host.waitFor(() -> prefs.getMobileAppId() == null));
        assertEquals("PUT", api.registrationMethods().get(before));
        assertEquals(1, new Select().from(RunLogDB.class).count());

        JsonObject post = startAndRegister("POST");
        assertEquals(2, post.getAsJsonArray("runLog").size());
        assertNotEquals("999999", prefs.getMobileAppId());
    }

    @Test
    public void tokenIsStoredAndRenewedWhenInstanceIdChanges() {
        Robolectric.buildService(RegistrationIntentService.class).create().startCommand(0, 1);
        runStartedServices();
        String token = prefs.getGcmToken();
        assertEquals(InstanceID.getInstance(app).getToken("000000000000", "GCM", null), token);
        // The service sets the flag just after it stores the token.
        assertTrue(Host.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false)));

        // Play services reports a new instance id: the listener fetches and stores the new token.
        app.getSharedPreferences("InstanceID", 0).edit().clear().commit();
        prefs.setGcmToken(null);
        Robolectric.buildService(MyInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID"))
                .create().startCommand(0, 1);
        runStartedServices();
        assertNotEquals(token, prefs.getGcmToken());
        assertEquals(InstanceID.getInstance(app).getToken("000000000000", "GCM", null), prefs.getGcmToken());
    }
}
