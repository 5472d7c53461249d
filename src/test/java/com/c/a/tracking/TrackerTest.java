/*
 * Checks the analytics Tracker end to end under Robolectric. With lazy application loading, the
 * Application and the tracker it sets up are created only at the first
 * RuntimeEnvironment.getApplication() call, so a test can first set the tracking server's config
 * or write stored preferences. Events reach the tracking server started by Servers in the
 * background, so each check polls through Host.waitFor. events() then keeps those that match an
 * event name (dcsuri) and kind (wt.sys) and were sent since setUp.
 */
package com.c.a.tracking;

import android.app.Application;
import android.content.ContextWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.jalnenor.claritine.claritineallergy.AppWithProfile;
import pl.jalnenor.claritine.claritineallergy.Host;
import pl.jalnenor.claritine.claritineallergy.profile.CreateProfileActivity;
import stubs.Servers;
import stubs.TrackingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Analytics as the app starts it: its Application sets the tracker up, screens report to the collection stand-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TrackerTest {

    private TrackingServer server;
    /**
     * Start time in milliseconds as text; events() compares wt.ets with it as strings, which
     * orders like numbers only while both have the same digit count.
     */
    private String since;

    @Before
    public void setUp() throws Exception {
        server = Servers.start().tracking;
        since = String.valueOf(System.currentTimeMillis());
    }

    @After
    public void tearDown() {
        // The server outlives each test, so a config left set would be served to the next test's
        // start.
        server.setConfig(null);
    }

    /** Events of this test (the stand-in serves the whole run) named so and of the given kind. */
    private List<Map<String, String>> events(String dcsuri, String sys) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> e : server.events()) {
            if (dcsuri.equals(e.get("dcsuri")) && sys.equals(e.get("wt.sys")) && e.get("wt.ets").compareTo(since) >= 0) {
                found.add(e);
            }
        }
        return found;
    }

    /** Starts the app and opens its launcher, as a launcher does; returns the activity it moves on to. */
    private static String launch() {
        String next = AppWithProfile.launch(null).getComponent().getClassName();
        // Robolectric only records the activity that SplashActivity asks for, so profile creation
        // is built here by hand; it is built whatever launch returned, and callers check that
        // value.
        Robolectric.buildActivity(CreateProfileActivity.class).setup();
        return next;
    }

    @Test
    public void openingAScreenSendsItsNameWithTheSession() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(CreateProfileActivity.class.getName(), launch());

        assertTrue(Host.waitFor(() -> !events("Akceptacja warunków", "screen").isEmpty()));
        Map<String, String> screen = events("Akceptacja warunków", "screen").get(0);
        assertEquals("Akceptacja warunków", screen.get("wt.ti"));
        String visitor = screen.get("wt.vtid");
        assertNotNull(visitor);
        // The visitor id doubles as wt.co_f, and the session id is the visitor id, a dot and the
        // visit number wt.vtvs; the first-visit flag wt.vt_f is carried only by the app start
        // event.
        assertEquals(visitor, screen.get("wt.co_f"));
        assertEquals(visitor + "." + screen.get("wt.vtvs"), screen.get("wt.vt_sid"));
        assertFalse(screen.containsKey("wt.vt_f"));

        // the app's start opened the visit; the activities are tracked as pages in the same session
        Map<String, String> first = events(DeviceInfo.getAppName(app), "start").get(0);
        assertEquals("1", first.get("wt.vt_f"));
        assertEquals(first.get("wt.vt_sid"), screen.get("wt.vt_sid"));
        assertTrue(Host.waitFor(() -> !events("CreateProfileActivity", "resume").isEmpty()));
        assertFalse(events("SplashActivity", "start").isEmpty());
        assertEquals(screen.get("wt.vt_sid"), events("CreateProfileActivity", "resume").get(0).get("wt.vt_sid"));
    }

    @Test
    public void remoteConfigChangesAKey() {
        // Set before getApplication() so the lazily created app fetches it at start; the key
        // changes later, hence the wait below.
        server.setConfig("{\"version\": \"2\", \"config\": {\"wt_dc_automatics_enabled\": \"false\"}}");
        RuntimeEnvironment.getApplication();
        assertTrue(Host.waitFor(() -> !(Boolean) ConfigKey.ACTIVITY_AUTOMATICS_ENABLED.getValue()));

        // automatic page starts are no longer sent; resumes still are
        launch();
        assertTrue(Host.waitFor(() -> !events("CreateProfileActivity", "resume").isEmpty()));
        // Checked only after the resume has arrived, so any start events would have had time to
        // arrive too.
        assertTrue(events("CreateProfileActivity", "start").isEmpty());
        assertTrue(events("SplashActivity", "start").isEmpty());
    }

    @Test
    public void missingRequiredKeyDisablesTrackingNotTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(Host.waitFor(() -> !events(DeviceInfo.getAppName(app), "start").isEmpty()));
        // a start whose resources hold no wt_dc_dcsid
        Tracker.init(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.example.noconfig";
            }
        });
        assertTrue(Host.waitFor(() -> !(Boolean) ConfigKey.ENABLED.getValue()));

        assertEquals(CreateProfileActivity.class.getName(), launch());
        // Absence cannot be waited for, so the looper runs for about a second before the checks.
        Host.settle();
        assertTrue(events("Akceptacja warunków", "screen").isEmpty());
        assertTrue(events("CreateProfileActivity", "resume").isEmpty());
    }

    @Test
    public void storedReferrerIsSentOnce() throws Exception {
        // Robolectric's data directory for the app's package; the file must exist before
        // getApplication() so the tracker's start finds the referrer, and &amp; is the XML escape
        // that reads back as &.
        Path prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.bayer.bhc.Prognozapylenia-dataDir").resolve("shared_prefs");
        Files.createDirectories(prefs);
        Files.write(prefs.resolve("WTReferrerStore.xml"), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n"
                + "<map><string name=\"referrer\">utm_source=sklep&amp;utm_campaign=wiosna</string></map>\n").getBytes(StandardCharsets.UTF_8));

        Application app = RuntimeEnvironment.getApplication();
        assertTrue(Host.waitFor(() -> !events("/CampaignReferrer", "referrer").isEmpty()));
        Map<String, String> sent = events("/CampaignReferrer", "referrer").get(0);
        assertEquals("sklep", sent.get("utm_source"));
        // wt.fr carries the whole referrer, while its parameters such as utm_source are also sent
        // as keys of their own.
        assertEquals("utm_source=sklep&utm_campaign=wiosna", sent.get("wt.fr"));
        assertNotNull(sent.get("wt.vt_sid"));

        // the next start of the app does not send it again
        Tracker.init(new ContextWrapper(app));
        Tracker.getInstance().trackEvent("/next", "next", "next", null);
        // Waiting for this event gives the second start time to send; the referrer count must
        // still be one.
        assertTrue(Host.waitFor(() -> !events("/next", "event").isEmpty()));
        assertEquals(1, events("/CampaignReferrer", "referrer").size());
    }
}
