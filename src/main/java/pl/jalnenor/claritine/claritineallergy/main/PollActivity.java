/*
 * Shows server-driven polls and notification messages as custom dialogs on top of any activity
 * that extends this class, while that activity is started. Events from the EventBus or the
 * protected IfAny helpers start each flow. A poll goes teaser, then fetch, then a question dialog
 * whose checkboxes write checked flags into the loaded Poll, then submit, then a result dialog. A
 * message goes fetch, then a message dialog. Every server call sends the same Basic authorization
 * header and runs asynchronously through Retrofit callbacks, which only open dialogs while the
 * activity is not finishing.
 */
package pl.jalnenor.claritine.claritineallergy.main;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bayer.bhc.Prognozapylenia.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.jalnenor.claritine.claritineallergy.api.NotificationServiceProvider;
import pl.jalnenor.claritine.claritineallergy.api.model.dto.poll.Answer;
import pl.jalnenor.claritine.claritineallergy.api.model.dto.poll.NotificationMessage;
import pl.jalnenor.claritine.claritineallergy.api.model.dto.poll.Poll;
import pl.jalnenor.claritine.claritineallergy.api.model.dto.poll.PollResponse;
import pl.jalnenor.claritine.claritineallergy.api.model.dto.poll.Question;
import pl.jalnenor.claritine.claritineallergy.events.MessageEvent;
import pl.jalnenor.claritine.claritineallergy.events.PollEvent;
import pl.jalnenor.claritine.claritineallergy.manager.AllergyDataManager;
import pl.jalnenor.claritine.claritineallergy.preferences.AppPreferences;
import pl.jalnenor.claritine.claritineallergy.tools.AppConstants;
import pl.jalnenor.claritine.claritineallergy.tools.AppHelper;
import pl.jalnenor.claritine.claritineallergy.tools.DisplayUtils;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class PollActivity extends AppCompatActivity {
    /**
     * The poll last loaded by loadPoll. allQuestionsAnswered and collectCheckedAnswerIds read this
     * field rather than the showPoll parameter; both hold the same object because loadPoll assigns
     * it before calling showPoll.
     */
    private Poll poll = null;
    private NotificationMessage notificationMessage = null;

    /**
     * Registering here and unregistering in onStop means PollEvent and MessageEvent reach this
     * activity only between onStart and onStop; events posted outside that window are not seen
     * here.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus subscriber found by the onEvent name. It can be delivered on the posting thread, so
     * the dialog work is moved to the UI thread.
     */
    public void onEvent(PollEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("ankieta", event.getPollId());
                showPollTeaser(event.getPollId());
            }
        });
    }

    /**
     * Fetches the message for the posted id with the stored mobile app id, which may be null when
     * none is stored.
     */
    public void onEvent(MessageEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppPreferences appPreferences = AppPreferences.getInstance(PollActivity.this);
                loadNotification(event.getMessageId(), appPreferences.getMobileAppId());
            }
        });
    }

    /**
     * Offers a poll with three choices. Yes fetches and shows it. No clears the pending poll date
     * and id. Later stores the current epoch milliseconds as a string together with the poll id.
     * Back or an outside tap closes the dialog without touching the stored values, because this
     * dialog stays cancelable.
     */
    public void showPollTeaser(final String pollId) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.poll_teaser_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Copying the window's own attributes first keeps its other settings; only width and
        // height change, so the dialog spans the screen width.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        TextView yes = (TextView) dialog.findViewById(R.id.yes);
        TextView no = (TextView) dialog.findViewById(R.id.no);
        TextView later = (TextView) dialog.findViewById(R.id.later);

        // Removing the extra means later reads of this intent no longer see the poll id.
        if (getIntent().getExtras() != null)
            getIntent().removeExtra("pollId");

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppPreferences appPreferences = AppPreferences.getInstance(PollActivity.this);
                loadPoll(pollId, appPreferences.getMobileAppId());
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppPreferences.getInstance(PollActivity.this).setPendingPollDate(null);
                AppPreferences.getInstance(PollActivity.this).setPendingPollId(null);
            }
        });
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // remember the poll so it can be offered again later
                AppPreferences.getInstance(PollActivity.this).setPendingPollDate(new Date().getTime() + "");
                AppPreferences.getInstance(PollActivity.this).setPendingPollId(pollId);
            }
        });

        dialog.show();
    }

    /**
     * Builds the header as "Basic " plus the Base64 of "user:password". NO_WRAP keeps a line break
     * out of the header value. getBytes("UTF-8") declares a checked exception, hence the try. Any
     * exception here is only printed, so no request is made and no dialog appears.
     */
    private void loadPoll(String pollId, String appId) {
        String authString = AppConstants.API_USER + ":" + AppConstants.API_PASSWORD;
        String authStringEnc = null;
        try {
            authStringEnc = "Basic " + Base64.encodeToString(authString.getBytes("UTF-8"), Base64.NO_WRAP);
            NotificationServiceProvider.getNotificationService().getPoll(authStringEnc, pollId, appId).enqueue(new Callback<Poll>() {
                @Override
                public void onResponse(Response<Poll> response, Retrofit retrofit) {
                    // A response with no body (for example a non-2xx status) is ignored silently
                    // and no poll dialog appears; nor does one once the user has left the activity,
                    // whose window is gone.
                    if (response.body() != null && !isFinishing()) {
                        poll = response.body();
                        showPoll(poll);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    t.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The annotation covers the setLayoutDirection call below, which the runtime SDK check guards.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showPoll(final Poll poll) {
        final int sdkVersion = Build.VERSION.SDK_INT;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.poll_dialog);
        // Not cancelable, so Back does not close it; only a successful send dismisses it.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        TextView pollTitle = (TextView) dialog.findViewById(R.id.poll_title);
        final LinearLayout mainContainer = (LinearLayout) dialog.findViewById(R.id.question_container);

        pollTitle.setText(poll.getTitle());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Separator params: full width, one pixel high.
        final LinearLayout.LayoutParams sparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);

        Typeface openSansRegular = Typeface.createFromAsset(getAssets(), "Open_Sans/OpenSans-Regular.ttf");
        // 10 dp converted to pixels, used for every padding in this dialog.
        final int padding = DisplayUtils.dpToPx(10, PollActivity.this);

        // Builds the form in mainContainer in order: per question its text, one checkbox per
        // answer, then a separator; the send button comes after all questions.
        for (final Question question : poll.getQuestions()) {
            final TextView questionText = new TextView(this);
            questionText.setPadding(padding, padding, padding, padding);
            questionText.setTextColor(getResources().getColor(R.color.white));
            questionText.setTextSize(12);
            questionText.setTypeface(openSansRegular);
            questionText.setText(question.getText());
            questionText.setLayoutParams(params);
            questionText.setGravity(Gravity.LEFT);
            mainContainer.addView(questionText);

            // Ids of this question's checkboxes only, captured by their listeners, so a
            // single-choice question clears only its own answers.
            final ArrayList<Integer> answerIds = new ArrayList<>();

            for (final Answer answer : question.getAnswers()) {

                final CheckBox checkBox = new CheckBox(this);
                checkBox.setPadding(padding, padding, padding, padding);
                // The answer id becomes the view id, and the single-choice listener looks boxes up
                // by it with findViewById, which returns the first match. Answer ids must
                // therefore be distinct across the whole poll, or a lookup can reach a box of
                // another question.
                checkBox.setId(answer.getId());
                checkBox.setText(answer.getText());
                checkBox.setTextColor(Color.WHITE);
                checkBox.setTextSize(12);
                checkBox.setTypeface(openSansRegular);
                checkBox.setButtonDrawable(R.drawable.checkbox_selector);

                // On API 17 and above, right-to-left direction puts the box on the opposite side
                // of the text; older versions only get padding from the dimension resource
                // instead.
                if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    checkBox.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                else
                    AppHelper.setCheckBoxPaddingFromResource(checkBox, R.dimen.fab_margin);

                mainContainer.addView(checkBox);
                answerIds.add(checkBox.getId());

                if (!question.isMultipleChoice()) {
                    // single choice: checking one answer unchecks the other answers of the question
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                for (int box : answerIds) {
                                    if (box != checkBox.getId()) {
                                        if (((CheckBox) mainContainer.findViewById(box)).isChecked()) {
                                            ((CheckBox) mainContainer.findViewById(box)).setChecked(false);
                                            for (Answer ans : question.getAnswers())
                                                ans.setAnswearChecked(false);
                                        }
                                    }
                                    answer.setAnswearChecked(true);
                                }

                            } else
                                answer.setAnswearChecked(false);
                        }
                    });
                } else {
                    // Multiple choice: each box only mirrors its own state into its answer's flag.
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked)
                                answer.setAnswearChecked(true);
                            else
                                answer.setAnswearChecked(false);

                        }
                    });
                }
            }

            View separator = new View(this);
            separator.setLayoutParams(sparams);
            separator.setBackgroundColor(getResources().getColor(R.color.grey_day));
            mainContainer.addView(separator);
        }

        TextView sendResponse = new TextView(this);
        sendResponse.setPadding(padding, padding, padding, padding);
        sendResponse.setTextColor(getResources().getColor(R.color.white));
        sendResponse.setTextSize(12);
        sendResponse.setTypeface(openSansRegular);
        sendResponse.setText(R.string.send_button);
        sendResponse.setLayoutParams(params);
        sendResponse.setGravity(Gravity.CENTER);
        mainContainer.addView(sendResponse);

        sendResponse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation uses the flags on the Answer objects, not the checkbox views.
                if (allQuestionsAnswered()) {
                    AllergyDataManager dataManager = AllergyDataManager.getInstance(PollActivity.this);
                    PollResponse pollResponse = new PollResponse();
                    // Without a stored mobile app id (no registration reply yet) the id is sent
                    // as null; Long.valueOf would throw NumberFormatException on it.
                    String mobileAppId = AppPreferences.getInstance(PollActivity.this).getMobileAppId();
                    pollResponse.setMobileApplicationId(mobileAppId != null ? Long.valueOf(mobileAppId) : null);
                    // Needs a user with an id in the data manager; the id is sent as a string.
                    pollResponse.setApplicationProfileId(dataManager.getUser().getId().toString());
                    pollResponse.setAnswers(collectCheckedAnswerIds());
                    submitPoll(pollResponse);

                    // Dismissed right after enqueueing, before the server answers, so a failed
                    // submit leaves no dialog to retry from; submitPoll tells the user.
                    dialog.dismiss();
                } else {
                    // Builds the alert from the support action bar's themed context, so the
                    // activity must have a support action bar.
                    final AlertDialog confirmDialog = new AlertDialog.Builder(PollActivity.this.getSupportActionBar().getThemedContext()).create();
                    confirmDialog.setTitle(getString(R.string.error_title));
                    confirmDialog.setMessage(getString(R.string.poll_error));
                    confirmDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    confirmDialog.show();
                }
            }
        });

        dialog.show();
    }

    /**
     * A question counts as answered if any of its answers is flagged; the first unanswered one
     * stops the scan. Example: question A has answer 2 checked and question B has none, which
     * gives false at B. A question with no answers is never answered; a poll with no questions
     * gives true.
     */
    private boolean allQuestionsAnswered() {
        boolean everyAnswered = true;

        for (Question question : poll.getQuestions()) {
            boolean answered = false;
            for (Answer answer : question.getAnswers())
                if (answer.isAnswearChecked())
                    answered = true;

            if (!answered) {
                everyAnswered = false;
                break;
            }
        }

        return everyAnswered;
    }

    /**
     * Collects ids in question order, then answer order. Example: Q1 has 3 checked and Q2 has 7
     * and 8 checked, giving [3, 7, 8]; nothing is grouped by question.
     */
    private List<Integer> collectCheckedAnswerIds() {
        List<Integer> answerIds = new ArrayList<>();

        for (Question question : poll.getQuestions())
            for (Answer answer : question.getAnswers())
                if (answer.isAnswearChecked())
                    answerIds.add(answer.getId());

        return answerIds;
    }

    /**
     * Uses the same header building as loadPoll. If it throws, the exception is only printed and
     * no result dialog is shown.
     */
    private void submitPoll(PollResponse pollResponse) {
        String authString = AppConstants.API_USER + ":" + AppConstants.API_PASSWORD;
        String authStringEnc = null;
        try {
            authStringEnc = "Basic " + Base64.encodeToString(authString.getBytes("UTF-8"), Base64.NO_WRAP);
            NotificationServiceProvider.getNotificationService().postPoll(authStringEnc, pollResponse).enqueue(new Callback<com.squareup.okhttp.Response>() {
                @Override
                public void onResponse(Response<com.squareup.okhttp.Response> response, Retrofit retrofit) {
                    // An error status means the answers were rejected.
                    showPollSendResult(response.isSuccess());
                }

                @Override
                public void onFailure(Throwable t) {
                    // A network failure is reported to the user the same way as a rejected send.
                    t.printStackTrace();
                    showPollSendResult(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the user whether the poll answers were taken; no dialog once the user has left the
     * activity.
     */
    private void showPollSendResult(boolean sent) {
        if (isFinishing())
            return;
        final AlertDialog confirmDialog = new AlertDialog.Builder(PollActivity.this.getSupportActionBar().getThemedContext()).create();
        // sent picks both strings: the poll title with the submitted text, or the error title with
        // the not-sent text.
        confirmDialog.setTitle(getString(sent ? R.string.poll : R.string.error_title));
        confirmDialog.setMessage(getString(sent ? R.string.poll_submitted : R.string.poll_not_sent));
        confirmDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * Public entry point, also used by loadNotificationIfAny. A body-less response or a finishing
     * activity shows nothing; a failure or exception is only printed.
     */
    public void loadNotification(String messageId, String appId) {
        String authString = AppConstants.API_USER + ":" + AppConstants.API_PASSWORD;
        String authStringEnc = null;
        try {
            authStringEnc = "Basic " + Base64.encodeToString(authString.getBytes("UTF-8"), Base64.NO_WRAP);
            NotificationServiceProvider.getNotificationService().getMessage(authStringEnc, messageId, appId).enqueue(new Callback<NotificationMessage>() {
                @Override
                public void onResponse(Response<NotificationMessage> response, Retrofit retrofit) {
                    if (response.body() != null && !isFinishing()) {
                        // Kept in a field but only passed on to showNotification here.
                        notificationMessage = response.body();
                        showNotification(notificationMessage);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    t.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the message's long text. Not cancelable, so only the end view closes it.
     */
    private void showNotification(NotificationMessage message) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.notification_message_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        TextView end = (TextView) dialog.findViewById(R.id.end);
        final TextView textMessage = (TextView) dialog.findViewById(R.id.message);
        textMessage.setText(message.getLongText());

        // As in showPollTeaser, the id is dropped from the intent so later reads of it miss the
        // handled message.
        if (getIntent().getExtras() != null)
            getIntent().removeExtra("messageId");

        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Lets a caller pass an id that may be null; null shows nothing.
     */
    protected void showPollTeaserIfAny(String pollId) {
        if (pollId != null)
            showPollTeaser(pollId);
    }

    /**
     * Null means no message to load; otherwise the stored mobile app id goes with the request.
     */
    protected void loadNotificationIfAny(String messageId) {
        if (messageId != null) {
            loadNotification(messageId, AppPreferences.getInstance(PollActivity.this).getMobileAppId());
        }
    }
}
