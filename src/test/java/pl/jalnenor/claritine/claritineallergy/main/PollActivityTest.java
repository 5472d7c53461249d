package pl.jalnenor.claritine.claritineallergy.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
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

import pl.jalnenor.claritine.claritineallergy.Host;
import pl.jalnenor.claritine.claritineallergy.database.UserDB;
import pl.jalnenor.claritine.claritineallergy.gcm.MyGcmListenerService;
import pl.jalnenor.claritine.claritineallergy.knowledgebase.HtmlActivity;
import pl.jalnenor.claritine.claritineallergy.preferences.AppPreferences;
import pl.jalnenor.claritine.claritineallergy.splash.SplashActivity;
import stubs.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Polls and messages pushed while a page of the knowledge base (a PollActivity) is open. */
@RunWith(RobolectricTestRunner.class)
public class PollActivityTest {

    private Servers servers;
    private Context app;
    private ActivityController<HtmlActivity> page;

    @Before
    public void setUp() throws Exception {
        servers = Servers.start();
        app = RuntimeEnvironment.getApplication();
        UserDB user = new UserDB();
        user.setName("Ola");
        user.setActive(true);
        user.save();
        AppPreferences.getInstance(app).setAppInited(true);
        MainActivity.displayMode = 1;

        // the app as started: the splash opens the main screen, which registers the device
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        assertTrue(Host.waitFor(() -> AppPreferences.getInstance(app).getMobileAppId() != null));
        main.pause().stop();
        page = Robolectric.buildActivity(HtmlActivity.class, new Intent(app, HtmlActivity.class).putExtra("resourceId", R.id.allergens)).setup();
        Host.settle();
        ShadowDialog.reset();
    }

    @After
    public void tearDown() {
        page.pause().stop().destroy();
    }

    private static void push(String key, String value) {
        Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE");
        i.putExtra("from", "1234567890").putExtra("title", "Info").putExtra(key, value);
        Robolectric.buildService(MyGcmListenerService.class, i).create().startCommand(0, 1);
    }

    private static Dialog dialogWith(int viewId) {
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String alertText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void pollIsAnsweredAndSent() {
        push("pollId", "1");
        dialogWith(R.id.yes).findViewById(R.id.yes).performClick();
        Dialog poll = dialogWith(R.id.question_container);
        LinearLayout questions = (LinearLayout) poll.findViewById(R.id.question_container);
        TextView send = (TextView) questions.getChildAt(questions.getChildCount() - 1);
        int before = servers.api.pollAnswers().size();

        // nothing ticked: error, the poll stays open
        send.performClick();
        assertEquals(app.getString(R.string.poll_error), alertText());
        assertTrue(poll.isShowing());

        // single choice: the second answer replaces the first
        poll.findViewById(101).performClick();
        poll.findViewById(102).performClick();
        assertFalse(((CheckBox) poll.findViewById(101)).isChecked());
        // first question alone is not enough
        send.performClick();
        assertEquals(app.getString(R.string.poll_error), alertText());
        // multiple choice: both stay ticked, untick one again
        poll.findViewById(103).performClick();
        poll.findViewById(104).performClick();
        poll.findViewById(105).performClick();
        poll.findViewById(104).performClick();
        assertTrue(((CheckBox) poll.findViewById(103)).isChecked());

        send.performClick();
        assertFalse(poll.isShowing());
        assertTrue(Host.waitFor(() -> servers.api.pollAnswers().size() > before));
        JsonObject sent = servers.api.pollAnswers().get(before);
        assertEquals("[102,103,105]", sent.get("answers").toString());
        assertEquals(AppPreferences.getInstance(app).getMobileAppId(), sent.get("mobileApplicationId").getAsString());
        assertTrue(Host.waitFor(() -> app.getString(R.string.poll_submitted).equals(alertText())));
    }

    @Test
    public void messageIsShownAndClosed() {
        push("messageId", "1");
        Dialog message = dialogWith(R.id.message);
        assertEquals("Nowa prognoza pylenia jest już dostępna.", ((TextView) message.findViewById(R.id.message)).getText().toString());
        message.findViewById(R.id.end).performClick();
        assertFalse(message.isShowing());
    }
}
