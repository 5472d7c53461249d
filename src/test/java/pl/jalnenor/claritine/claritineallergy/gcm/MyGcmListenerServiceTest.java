/*
 * Tests the handling of push messages. push delivers key/value data to the app, lastNotification
 * finds the newest notification, and tap follows its pending intent through the splash to
 * MainActivity; the tests then check the screen opened, the poll teaser and poll dialogs, and the
 * answers the api server received. setUp resets the app state, stores a user and marks the app as
 * initialised. Every activity opened here is added to open, and close destroys them all before the
 * next one is opened and after each test, so only the newest screen receives bus events.
 */
package pl.jalnenor.claritine.claritineallergy.gcm;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bayer.bhc.Prognozapylenia.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import pl.jalnenor.claritine.claritineallergy.Host;
import pl.jalnenor.claritine.claritineallergy.forecast2.WeatherFragment;
import pl.jalnenor.claritine.claritineallergy.main.MainActivity;
import pl.jalnenor.claritine.claritineallergy.mood.MoodDiaryFragment;
import pl.jalnenor.claritine.claritineallergy.preferences.AppPreferences;
import stubs.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.jalnenor.claritine.claritineallergy.AppWithProfile.dialogWith;
import static pl.jalnenor.claritine.claritineallergy.AppWithProfile.fresh;
import static pl.jalnenor.claritine.claritineallergy.AppWithProfile.launch;
import static pl.jalnenor.claritine.claritineallergy.AppWithProfile.push;
import static pl.jalnenor.claritine.claritineallergy.AppWithProfile.saveUser;

@RunWith(RobolectricTestRunner.class)
public class MyGcmListenerServiceTest {

    /**
     * Returned by fresh and kept so the tests can read the poll answers the api server received.
     */
    private Servers servers;
    private Context app;
    /**
     * Controllers of the activities opened by openMain; close drives each through pause, stop and
     * destroy.
     */
    private final List<ActivityController<?>> open = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        servers = fresh();
        app = RuntimeEnvironment.getApplication();
        saveUser("Ala", true);
        AppPreferences.getInstance(app).setAppInited(true);
    }

    /** Leaves the screens opened, so they stop listening to the event bus. */
    @After
    public void close() {
        for (ActivityController<?> c : open) {
            c.pause().stop().destroy();
        }
        open.clear();
    }

    private MainActivity openMain(Intent intent) {
        // Closing first leaves one main screen open at a time, so a push reaches only the newest
        // one.
        close();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        open.add(c);
        // Settling lets the screen's start-up requests and dialogs finish before the test reads
        // them.
        Host.settle();
        return c.get();
    }

    /** The notification the last push added. */
    private Notification lastNotification() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Starts from the first entry and keeps any with a later when; of equal times the first
        // one seen stays.
        Notification last = all.get(0);
        for (Notification n : all) {
            last = n.when > last.when ? n : last;
        }
        return last;
    }

    /** Taps the notification: its intent opens the splash, which hands on to MainActivity. */
    private MainActivity tap(Notification n) {
        // launch starts the splash with the saved intent and returns the intent the splash starts
        // next.
        Intent next = launch(shadowOf(n.contentIntent).getSavedIntent());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return openMain(next);
    }

    @Test
    public void pushOpensScreenOffersPollAndSendsAnswers() {
        push("title", "Prognoza", "body", "Nowa ankieta", "screenId", "2", "pollId", "1");

        Notification n = lastNotification();
        assertEquals("Prognoza", shadowOf(n).getContentTitle().toString());
        assertEquals("Nowa ankieta", shadowOf(n).getContentText().toString());

        MainActivity main = tap(n);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof WeatherFragment);
        // The mobile app id comes from a registration call that ends asynchronously; waiting for
        // it means the answers sent carry it.
        assertTrue(Host.waitFor(() -> AppPreferences.getInstance(app).getMobileAppId() != null));

        // Tapping yes on the teaser dialog asks for the poll, which then shows in its own dialog.
        dialogWith(R.id.yes).findViewById(R.id.yes).performClick();
        Dialog poll = dialogWith(R.id.question_container);
        assertEquals("Ankieta", ((TextView) poll.findViewById(R.id.poll_title)).getText().toString());
        // 102 and 103 are the ids of the answer views ticked in the poll.
        int before = answer(poll, 102, 103);

        // Answers are sent asynchronously, so the test waits for the server's count to grow past
        // the earlier one.
        assertTrue(Host.waitFor(() -> servers.api.pollAnswers().size() > before));
        JsonObject sent = servers.api.pollAnswers().get(before);
        // The answers go as a JSON array, in the order they were ticked.
        assertEquals("[102,103]", sent.get("answers").toString());
        assertEquals(AppPreferences.getInstance(app).getMobileAppId(), sent.get("mobileApplicationId").getAsString());
    }

    /** Ticks the answers in the poll dialog and taps send (the container's last view); returns the answers received before. */
    private int answer(Dialog poll, int... answerIds) {
        int before = servers.api.pollAnswers().size();
        for (int id : answerIds) {
            poll.findViewById(id).performClick();
        }
        LinearLayout questions = (LinearLayout) poll.findViewById(R.id.question_container);
        // The send button is the last child the question container holds.
        questions.getChildAt(questions.getChildCount() - 1).performClick();
        return before;
    }

    @Test
    public void pollAnsweredBeforeTheDeviceHasAnIdIsSentAndItsRejectionShown() {
        push("title", "Ankieta", "pollId", "1");
        tap(lastNotification());
        assertTrue(Host.waitFor(() -> AppPreferences.getInstance(app).getMobileAppId() != null));
        // as if the registration had not been answered
        AppPreferences.getInstance(app).setMobileAppId(null);
        dialogWith(R.id.yes).findViewById(R.id.yes).performClick();
        Dialog poll = dialogWith(R.id.question_container);
        int before = answer(poll, 101, 104);

        assertTrue(Host.waitFor(() -> servers.api.pollAnswers().size() > before));
        assertEquals("[101,104]", servers.api.pollAnswers().get(before).get("answers").toString());
        // The rejection is shown as the message of the latest dialog; the lookup is repeated until
        // that text appears.
        assertTrue(Host.waitFor(() -> {
            TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            return message != null && app.getString(R.string.poll_not_sent).equals(message.getText().toString());
        }));
    }

    @Test
    public void pollThatArrivesAfterTheMainScreenIsLeftIsNotShown() {
        push("title", "Ankieta", "pollId", "1");
        MainActivity main = tap(lastNotification());
        dialogWith(R.id.yes).findViewById(R.id.yes).performClick();
        // Back before the poll has come
        main.finish();
        Host.settle();
        // The latest dialog is still the teaser: the poll dialog was not shown after the screen
        // finished.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.question_container));
    }

    @Test
    public void messagePushShowsTheMessageAndOtherKinds() {
        push("title", "Wiadomość", "body", "Nowa wiadomość", "messageId", "1", "screenId", "3");
        MainActivity main = tap(lastNotification());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MoodDiaryFragment);
        Dialog message = dialogWith(R.id.message);
        assertEquals("Nowa prognoza pylenia jest już dostępna.", ((TextView) message.findViewById(R.id.message)).getText().toString());
        // After the message is shown its id is gone from the activity's intent.
        assertNull(main.getIntent().getStringExtra("messageId"));

        // a poll goes before a message
        push("title", "Ankieta", "pollId", "1", "messageId", "1");
        // With both ids in one push the notification's intent carries only the poll id.
        Intent both = shadowOf(lastNotification().contentIntent).getSavedIntent();
        assertEquals("1", both.getStringExtra("pollId"));
        assertNull(both.getStringExtra("messageId"));

        push("title", "Aktualizacja", "appUpdate", "1");
        Intent store = shadowOf(lastNotification().contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://details?id="));
    }

    @Test
    public void pollTeaserNoAndLaterWithReminderAfterADay() {
        // "no" forgets the poll
        push("title", "Ankieta", "pollId", "1");
        tap(lastNotification());
        dialogWith(R.id.no).findViewById(R.id.no).performClick();
        // Answering no clears the pending poll id.
        assertNull(AppPreferences.getInstance(app).getPendingPollId());

        // "later" keeps it; it is not offered again within a day
        push("title", "Ankieta", "pollId", "1");
        tap(lastNotification());
        Dialog teaser = dialogWith(R.id.later);
        teaser.findViewById(R.id.later).performClick();
        assertEquals("1", AppPreferences.getInstance(app).getPendingPollId());
        // Resetting makes getLatestDialog return null unless the next start shows a new dialog.
        ShadowDialog.reset();
        openMain(null);
        assertNull(ShadowDialog.getLatestDialog());

        // more than a day later the app offers it again on start
        AppPreferences.getInstance(app).setPendingPollDate(String.valueOf(System.currentTimeMillis() - 86_400_001L));
        openMain(null);
        dialogWith(R.id.yes);
    }

    @Test
    public void pushWhileMainScreenIsOpenReachesIt() {
        MainActivity main = openMain(null);
        ShadowDialog.reset();
        // The push arrives while the main screen is already open, with no tap.
        push("title", "Ankieta", "pollId", "1", "screenId", "2");
        Host.settle();
        // The push sets the static MainActivity.pollId, which the open screen uses to offer the
        // poll.
        assertEquals("1", MainActivity.pollId);
        dialogWith(R.id.yes);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof WeatherFragment);
    }
}
