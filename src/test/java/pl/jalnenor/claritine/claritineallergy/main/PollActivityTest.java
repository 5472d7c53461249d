/*
 * Robolectric tests cover the dialogs that a push brings up while an HtmlActivity is in front.
 * setUp starts the app through MainActivity and waits until the stub API has given the device a
 * mobile app id. It then stops the main screen and opens the allergens page. A push with a pollId
 * first shows a dialog with a yes button, and clicking yes leads to the poll dialog. In that
 * dialog the questions and, as the last child, the send button sit in one container, and the
 * answers are posted to the stub API. A push with a messageId shows a plain message dialog
 * instead.
 */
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

import pl.jalnenor.claritine.claritineallergy.AppWithProfile;
import pl.jalnenor.claritine.claritineallergy.Host;
import pl.jalnenor.claritine.claritineallergy.knowledgebase.HtmlActivity;
import pl.jalnenor.claritine.claritineallergy.preferences.AppPreferences;
import stubs.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static pl.jalnenor.claritine.claritineallergy.AppWithProfile.dialogWith;
import static pl.jalnenor.claritine.claritineallergy.AppWithProfile.push;

/** Polls and messages pushed while a page of the knowledge base (a PollActivity) is open. */
@RunWith(RobolectricTestRunner.class)
public class PollActivityTest {

    /**
     * Comes from AppWithProfile.fresh(). Its api stub records the poll answers that are posted.
     */
    private Servers servers;
    private Context app;
    /**
     * Kept so that tests can finish the page and tearDown can destroy it.
     */
    private ActivityController<HtmlActivity> page;

    @Before
    public void setUp() throws Exception {
        servers = AppWithProfile.fresh();
        app = RuntimeEnvironment.getApplication();
        AppWithProfile.saveUser("Ola", true);

        // the app as started: the splash opens the main screen, which registers the device
        ActivityController<MainActivity> main = AppWithProfile.startMain();
        // Registration answers asynchronously, so setUp waits for the id rather than reading it at
        // once.
        assertTrue(Host.waitFor(() -> AppPreferences.getInstance(app).getMobileAppId() != null));
        // The main screen is paused and stopped so that the page built next is the activity in
        // front.
        main.pause().stop();
        page = Robolectric.buildActivity(HtmlActivity.class, new Intent(app, HtmlActivity.class).putExtra("resourceId", R.id.allergens)).setup();
        Host.settle();
        // Runs after settle, so dialogs shown during startup are cleared and getLatestDialog only
        // sees this test's dialogs.
        ShadowDialog.reset();
    }

    @After
    public void tearDown() {
        page.pause().stop().destroy();
    }

    /**
     * Reads the standard message view of the latest dialog. It returns null when that dialog has
     * none, as with the poll dialog itself.
     */
    private static String alertText() {
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void pollIsAnsweredAndSent() {
        push("title", "Info", "pollId", "1");
        dialogWith(R.id.yes).findViewById(R.id.yes).performClick();
        Dialog poll = dialogWith(R.id.question_container);
        LinearLayout questions = (LinearLayout) poll.findViewById(R.id.question_container);
        TextView send = (TextView) questions.getChildAt(questions.getChildCount() - 1);
        // The count before sending lets the new answer be read by index once it arrives.
        int before = servers.api.pollAnswers().size();

        // nothing ticked: error, the poll stays open
        send.performClick();
        assertEquals(app.getString(R.string.poll_error), alertText());
        assertTrue(poll.isShowing());

        // single choice: the second answer replaces the first
        poll.findViewById(101).performClick();
        poll.findViewById(102).performClick();
        // 101 and 102 belong to the first question, and 103 to 105 to the second.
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
        // Trace of the ticks: 102 replaced 101, then 103 on, 104 on, 105 on, 104 off, which leaves
        // [102,103,105].
        assertEquals("[102,103,105]", sent.get("answers").toString());
        // The answers carry the id stored at registration.
        assertEquals(AppPreferences.getInstance(app).getMobileAppId(), sent.get("mobileApplicationId").getAsString());
        // The submitted alert appears only after the server replies, hence the wait.
        assertTrue(Host.waitFor(() -> app.getString(R.string.poll_submitted).equals(alertText())));
    }

    @Test
    public void answersRejectedByTheServerShowAnError() {
        // as if the registration had not been answered: the answers go without an id, and the server rejects them
        AppPreferences.getInstance(app).setMobileAppId(null);
        push("title", "Info", "pollId", "1");
        dialogWith(R.id.yes).findViewById(R.id.yes).performClick();
        Dialog poll = dialogWith(R.id.question_container);
        poll.findViewById(101).performClick();
        poll.findViewById(103).performClick();
        LinearLayout questions = (LinearLayout) poll.findViewById(R.id.question_container);
        questions.getChildAt(questions.getChildCount() - 1).performClick();

        // The rejection arrives asynchronously, so the test waits for the not-sent alert.
        assertTrue(Host.waitFor(() -> app.getString(R.string.poll_not_sent).equals(alertText())));
    }

    @Test
    public void pollThatArrivesAfterThePageIsLeftIsNotShown() {
        push("title", "Info", "pollId", "1");
        dialogWith(R.id.yes).findViewById(R.id.yes).performClick();
        // Back before the poll has come
        page.get().finish();
        Host.settle();
        // After the page is finished and work has settled, the latest dialog must not be the poll.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.question_container));
    }

    @Test
    public void messageIsShownAndClosed() {
        push("title", "Info", "messageId", "1");
        Dialog message = dialogWith(R.id.message);
        // The push with messageId 1 is expected to show this exact text.
        assertEquals("Nowa prognoza pylenia jest już dostępna.", ((TextView) message.findViewById(R.id.message)).getText().toString());
        // The end button must close the message dialog.
        message.findViewById(R.id.end).performClick();
        assertFalse(message.isShowing());
    }
}
