/*
 * Hosts the app's main screen: a navigation drawer swaps fragments in main_container, an
 * action-bar item opens a daily mood dialog, and polls and messages from notifications are fetched
 * through NotificationServiceProvider and shown as dialogs. On create it registers the device in
 * the background, with a PUT if a mobile app id is stored and a POST otherwise, then stores the id
 * the server returns. On every resume it reads the screenId, pollId and messageId extras of the
 * latest intent, in that order, and removes them once used so they are not replayed. The static
 * displayMode gates polls and messages: they appear only while it is 1, and deep links to detail
 * screens set it to 3.
 */
package pl.jalnenor.claritine.claritineallergy.main;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.bayer.bhc.Prognozapylenia.R;
import com.rey.material.widget.Slider;
import com.squareup.okhttp.Response;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.jalnenor.claritine.claritineallergy.forecast.PollenStartFragment;
import pl.jalnenor.claritine.claritineallergy.about.AboutFragment;
import pl.jalnenor.claritine.claritineallergy.api.NotificationServiceProvider;
import pl.jalnenor.claritine.claritineallergy.api.model.dto.NotificationAppData;
import pl.jalnenor.claritine.claritineallergy.api.model.dto.NotificationAppDataWithId;
import pl.jalnenor.claritine.claritineallergy.api.model.dto.NotificationRegion;
import pl.jalnenor.claritine.claritineallergy.api.model.dto.poll.Answer;
import pl.jalnenor.claritine.claritineallergy.api.model.dto.poll.NotificationMessage;
import pl.jalnenor.claritine.claritineallergy.api.model.dto.poll.Poll;
import pl.jalnenor.claritine.claritineallergy.api.model.dto.poll.PollResponse;
import pl.jalnenor.claritine.claritineallergy.api.model.dto.poll.Question;
import pl.jalnenor.claritine.claritineallergy.calendar.CalendarFragment;
import pl.jalnenor.claritine.claritineallergy.crossallergens.CrossAllergensFragment;
import pl.jalnenor.claritine.claritineallergy.crossallergens.SimpleChooseAllergenFragment;
import pl.jalnenor.claritine.claritineallergy.events.MessageEvent;
import pl.jalnenor.claritine.claritineallergy.events.MessageOpenEvent;
import pl.jalnenor.claritine.claritineallergy.events.PollEvent;
import pl.jalnenor.claritine.claritineallergy.database.RunLogDB;
import pl.jalnenor.claritine.claritineallergy.database.UserMoodDB;
import pl.jalnenor.claritine.claritineallergy.firstaid.FirstAidFragment;
import pl.jalnenor.claritine.claritineallergy.forecast2.WeatherFragment;
import pl.jalnenor.claritine.claritineallergy.gcm.RegistrationIntentService;
import pl.jalnenor.claritine.claritineallergy.info.ClaritineAllergyFragment;
import pl.jalnenor.claritine.claritineallergy.knowledgebase.AllergyInfoFragment;
import pl.jalnenor.claritine.claritineallergy.knowledgebase.HtmlActivity;
import pl.jalnenor.claritine.claritineallergy.manager.AllergyDataManager;
import pl.jalnenor.claritine.claritineallergy.mood.MoodDiaryFragment;
import pl.jalnenor.claritine.claritineallergy.preferences.AppPreferences;
import pl.jalnenor.claritine.claritineallergy.settings.ProfileChooseFragment;
import pl.jalnenor.claritine.claritineallergy.tools.AppConstants;
import pl.jalnenor.claritine.claritineallergy.tools.AppHelper;
import pl.jalnenor.claritine.claritineallergy.tools.CustomTypefaceSpan;
import pl.jalnenor.claritine.claritineallergy.tools.DisplayUtils;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Retrofit;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Static, so the last message id and poll id requested survive across instances of this
     * activity; they are written by loadNotificationMessage and showPollTeaser before any network
     * call.
     */
    public static String messageId = null;
    public static String pollId = null;
    /**
     * Poll teasers and notification messages are shown only when this is 1. openScreen sets it to
     * 3 for multi-part screen ids and back to 1 for single-part ones, and checkPendingPoll forces
     * it to 1.
     */
    public static int displayMode = 1;

    /**
     * Filled from the second and third dot-separated parts of a screen id by openScreen; detailId
     * is exposed through getDetailId and setDetailId.
     */
    private String detailId = null;
    private String extraId = null;

    private Slider moodSlider;
    private Date moodDate;
    private Menu optionsMenu;
    private Dialog moodDialog;
    private ImageButton moodGoodButton;
    private ImageButton moodBadButton;
    private Handler handler = new Handler();
    /**
     * Set by loadPoll; allQuestionsAnswered and getCheckedAnswerIds read it, so they must only run
     * after a poll has loaded.
     */
    private Poll poll = null;
    private NotificationMessage notificationMessage = null;
    /**
     * Drives onBackPressed: while false, Back puts PollenStartFragment back instead of leaving the
     * activity.
     */
    private boolean onHomeScreen = true;
    /**
     * Today's stored mood row, or null; it is re-read by onCreateOptionsMenu and showMoodDialog,
     * and onClick updates it rather than inserting a second row for the same day.
     */
    private UserMoodDB userMood;

    @Override
    protected void onResume() {
        super.onResume();
        // Order matters: openScreen may set displayMode to 3, which then suppresses the poll
        // teaser and message that the next two calls would show.
        openScreenFromIntent();
        checkPendingPoll();
        checkMessageFromIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the next onResume reads the extras of the notification
        // that reopened the activity, not those of the original launch.
        setIntent(intent);
    }

    /**
     * Gathers the registration payload from preferences and AllergyDataManager. A missing push
     * token does not stop the build: the payload goes out with the null token, and the
     * registration service is only started so that a later run has one.
     */
    private NotificationAppData buildAppData() {

        NotificationAppData notificationAppData = new NotificationAppData();

        AppPreferences appPreferences = AppPreferences.getInstance(this);
        notificationAppData.setNotificationKeyToken(appPreferences.getGcmToken());
        notificationAppData.setDeviceType(AppConstants.deviceType);

        AllergyDataManager allergyDataManager = AllergyDataManager.getInstance(this);
        NotificationRegion notificationRegion = new NotificationRegion(allergyDataManager.getSelectedCity().getRegionId());
        notificationAppData.setRegion(notificationRegion);

        notificationAppData.setRunLog(allergyDataManager.getRunLogDates());

        notificationAppData.setProfiles(allergyDataManager.getNotificationProfiles());

        try {
            // Any failure reading the version name is only logged, and the app version field is
            // then left unset.
            String appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            notificationAppData.setAppVersion(appVersion);
        } catch (Exception e) {
            Log.e("MainActivity", e.getMessage());
        }

        if (appPreferences.getGcmToken() == null) {
            Intent gcmRegistrationIntent = new Intent(this, RegistrationIntentService.class);
            startService(gcmRegistrationIntent);
        }

        return notificationAppData;
    }

    /**
     * Copies every field of buildAppData onto the type that carries an id. Long.valueOf throws
     * NumberFormatException if the stored id is not a decimal number.
     */
    private NotificationAppDataWithId buildAppDataWithId(String mobileAppId) {
        NotificationAppDataWithId notificationAppDataWithId = new NotificationAppDataWithId();
        NotificationAppData notificationAppData = buildAppData();
        notificationAppDataWithId.setId(Long.valueOf(mobileAppId));
        notificationAppDataWithId.setNotificationKeyToken(notificationAppData.getNotificationKeyToken());
        notificationAppDataWithId.setDeviceType(notificationAppData.getDeviceType());
        notificationAppDataWithId.setRegion(notificationAppData.getRegion());
        notificationAppDataWithId.setRunLog(notificationAppData.getRunLog());
        notificationAppDataWithId.setProfiles(notificationAppData.getProfiles());
        notificationAppDataWithId.setAppVersion(notificationAppData.getAppVersion());
        return notificationAppDataWithId;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs off the main thread. saveRunLog is called before sending so that whatever it
        // records is present when buildAppData reads getRunLogDates.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                AllergyDataManager.getInstance(MainActivity.this).saveRunLog();
                sendDeviceRegistration();
            }
        });

        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Menu m = navigationView.getMenu();
        for (int i = 0; i < m.size(); i++) {
            MenuItem menuItem = m.getItem(i);
            applyMenuFont(menuItem);
        }

        // The pollen screen is the start screen, so the drawer item is checked to match and
        // onHomeScreen starts true.
        navigationView.setCheckedItem(R.id.nav_forecast_pollen);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_container, new PollenStartFragment());
        ft.commit();
        onHomeScreen = true;
    }

    /**
     * Sends the device data with a Basic auth header built from AppConstants credentials. When a
     * mobile app id is already stored the data is sent with putData, otherwise with postData.
     */
    private void sendDeviceRegistration() {
        String authString = AppConstants.API_USER + ":" + AppConstants.API_PASSWORD;
        try {
            String base64Auth = Base64.encodeToString(authString.getBytes("UTF-8"), Base64.NO_WRAP);
            final Call<Response> notificationAppDataCall;
            AppPreferences appPreferences = AppPreferences.getInstance(this);

            if (appPreferences.getMobileAppId() != null) {
                notificationAppDataCall = NotificationServiceProvider.getNotificationService().putData("Basic " + base64Auth, buildAppDataWithId(appPreferences.getMobileAppId()));
            } else {
                notificationAppDataCall = NotificationServiceProvider.getNotificationService().postData("Basic " + base64Auth, buildAppData());
            }

            notificationAppDataCall.enqueue(new Callback<Response>() {
                @Override
                public void onResponse(retrofit.Response<Response> response, Retrofit retrofit) {
                    // onResponse runs for any HTTP reply. A success stores the id from the
                    // x-mobile-application-id header (a reply without it keeps the stored id) and
                    // deletes every RunLogDB row, so the next registration sends only runs logged
                    // since then. A 404 means the server does not know the stored id, which is
                    // dropped so the next start registers anew; any other error keeps both.
                    String mobileAppId = response.headers().get("x-mobile-application-id");
                    AppPreferences appPreferences = AppPreferences.getInstance(MainActivity.this);
                    if (response.isSuccess()) {
                        if (mobileAppId != null) {
                            appPreferences.setMobileAppId(mobileAppId);
                        }
                        new Delete().from(RunLogDB.class).execute();
                    } else if (response.code() == 404) {
                        appPreferences.setMobileAppId(null);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    t.printStackTrace();
                }
            });
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Checked in order: a back-stack entry is popped first, then the drawer branch, then a
        // non-home screen is replaced with PollenStartFragment; only on the home screen does Back
        // reach the default handling.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (!onHomeScreen) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main_container, new PollenStartFragment());
            ft.commit();
            onHomeScreen = true;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Kept so onClick can change the mood icon after a save; onClick therefore relies on this
        // method having run.
        this.optionsMenu = menu;

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        MenuItem moodItem = menu.findItem(R.id.action_mood);

        AllergyDataManager allergyDataManager = AllergyDataManager.getInstance(this);

        // Truncates the current time to local midnight so every moment of the same day maps to the
        // same timestamp key in UserMoodDB.
        Date date = new Date();
        Calendar moodCal = Calendar.getInstance();
        moodCal.setTime(date);
        moodCal.set(Calendar.HOUR_OF_DAY, 0);
        moodCal.set(Calendar.MINUTE, 0);
        moodCal.set(Calendar.SECOND, 0);
        moodCal.set(Calendar.MILLISECOND, 0);
        moodDate = moodCal.getTime();
        userMood = new Select()
                .from(UserMoodDB.class)
                .where("timestamp = ?", moodDate.getTime())
                .and("userId = ?", allergyDataManager.getUser().getId())
                .executeSingle();

        // Icon choice: a saved good mood, a saved bad mood, or no entry yet for today.
        if (userMood != null) {
            if (userMood.isMood()) {
                moodItem.setIcon(R.drawable.user_mood);
            } else {
                moodItem.setIcon(R.drawable.user_mood_bad);
            }
        } else {
            moodItem.setIcon(R.drawable.mood_not_specified);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean isClickConsumed = false;
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_mood) {
            showMoodDialog();
            isClickConsumed = true;
        } else if (id == R.id.menu_item_share) {
            // the share item is not consumed here
            isClickConsumed = false;
        } else {
            isClickConsumed = super.onOptionsItemSelected(item);
        }

        return isClickConsumed;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // The transaction is built now but committed later; an unknown item id commits an empty
        // transaction and leaves onHomeScreen unchanged.
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (id == R.id.nav_forecast_pollen) {
            ft.replace(R.id.main_container, new PollenStartFragment());
            onHomeScreen = true;
        } else if (id == R.id.nav_weather_forecast) {
            ft.replace(R.id.main_container, new WeatherFragment());
            onHomeScreen = false;
        } else if (id == R.id.nav_mood_diary) {
            ft.replace(R.id.main_container, new MoodDiaryFragment());
            onHomeScreen = false;
        } else if (id == R.id.nav_pollen_calendar) {
            ft.replace(R.id.main_container, new CalendarFragment());
            onHomeScreen = false;
        } else if (id == R.id.nav_pollen_cross) {
            ft.replace(R.id.main_container, new SimpleChooseAllergenFragment());
            onHomeScreen = false;
        } else if (id == R.id.nav_knowledge_base) {
            // The static resourceId must be set before AllergyInfoFragment is created, as
            // openScreen does for deep links.
            HtmlActivity.resourceId = R.id.allergens;
            ft.replace(R.id.main_container, new AllergyInfoFragment());
            onHomeScreen = false;
        } else if (id == R.id.nav_first_aid) {
            ft.replace(R.id.main_container, new FirstAidFragment());
            onHomeScreen = false;
        } else if (id == R.id.nav_claritine_allergy) {
            ft.replace(R.id.main_container, new ClaritineAllergyFragment());
            onHomeScreen = false;
        } else if (id == R.id.nav_settings) {
            ft.replace(R.id.main_container, new ProfileChooseFragment());
            onHomeScreen = false;
        } else if (id == R.id.nav_about_app) {
            ft.replace(R.id.main_container, new AboutFragment());
            onHomeScreen = false;
        }

        // The commit is posted 350 ms ahead, so the old fragment stays in place while the drawer
        // call below runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ft.commit();
            }
        }, 350);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The asset typeface is loaded again for each menu item, and the span covers the whole title,
     * from 0 to its length.
     */
    private void applyMenuFont(MenuItem mi) {
        Typeface newFont = Typeface.createFromAsset(getAssets(), "Open_Sans/OpenSans-Regular.ttf");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("", newFont), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    /**
     * Builds a fresh dialog on every call. Today's mood is queried again because the day may have
     * changed since the options menu was built.
     */
    private void showMoodDialog() {
        // show mood dialog
        Date date = new Date();
        Calendar moodCal = Calendar.getInstance();
        moodCal.setTime(date);
        moodCal.set(Calendar.HOUR_OF_DAY, 0);
        moodCal.set(Calendar.MINUTE, 0);
        moodCal.set(Calendar.SECOND, 0);
        moodCal.set(Calendar.MILLISECOND, 0);

        moodDate = moodCal.getTime();

        AllergyDataManager allergyDataManager = AllergyDataManager.getInstance(this);
        userMood = new Select()
                .from(UserMoodDB.class)
                .where("timestamp = ?", moodDate.getTime())
                .and("userId = ?", allergyDataManager.getUser().getId())
                .executeSingle();
        moodDialog = new Dialog(this);

        moodDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        moodDialog.setContentView(R.layout.mood_dialog);
        Window window = moodDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);

        ImageView close = (ImageView) moodDialog.findViewById(R.id.close_button);
        TextView headerToday = (TextView) moodDialog.findViewById(R.id.header_today);
        TextView add = (TextView) moodDialog.findViewById(R.id.add);
        moodSlider = (Slider) moodDialog.findViewById(R.id.mood_slider);

        // Labels are indexed by slider value, so stored mood numbers must stay within 0 to 10 or
        // the array lookups below throw ArrayIndexOutOfBoundsException.
        final TextView[] moodLabels = {
                (TextView) moodDialog.findViewById(R.id.mood_0),
                (TextView) moodDialog.findViewById(R.id.mood_1),
                (TextView) moodDialog.findViewById(R.id.mood_2),
                (TextView) moodDialog.findViewById(R.id.mood_3),
                (TextView) moodDialog.findViewById(R.id.mood_4),
                (TextView) moodDialog.findViewById(R.id.mood_5),
                (TextView) moodDialog.findViewById(R.id.mood_6),
                (TextView) moodDialog.findViewById(R.id.mood_7),
                (TextView) moodDialog.findViewById(R.id.mood_8),
                (TextView) moodDialog.findViewById(R.id.mood_9),
                (TextView) moodDialog.findViewById(R.id.mood_10),
        };

        moodSlider.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider slider, boolean fromUser, float oldPos, float newPos,
                          int oldValue, int newValue) {
                // Only drags by the user change labels. The new value's label is shown and the old
                // one hidden unless it is 0 or 10, so the end labels stay visible: moving from 3
                // to 4 hides label 3, moving from 10 to 9 keeps label 10.
                if (fromUser) {
                    moodLabels[newValue].setVisibility(View.VISIBLE);
                    if (oldValue != 0 && oldValue != 10) {
                        moodLabels[oldValue].setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // A stored moodNumber of -1 marks a row without a number, so the boolean picks an end:
        // good goes to 0, bad to 10. With no row at all the start is 0.
        if (userMood != null) {
            if (userMood.getMoodNumber() != -1) {
                moodLabels[userMood.getMoodNumber()].setVisibility(View.VISIBLE);
                moodSlider.setValue(userMood.getMoodNumber(), false);
            } else {
                if (userMood.isMood()) {
                    moodLabels[0].setVisibility(View.VISIBLE);
                    moodSlider.setValue(0, false);
                } else {
                    moodLabels[10].setVisibility(View.VISIBLE);
                    moodSlider.setValue(10, false);
                }
            }
        } else {
            moodSlider.setValue(0, false);
            moodLabels[0].setVisibility(View.VISIBLE);
        }

        // Formats the header as two-digit day, full month name and four-digit year, in the
        // device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
        headerToday.setText(sdf.format(new Date()));

        moodGoodButton = (ImageButton) moodDialog.findViewById(R.id.mood_good);
        moodBadButton = (ImageButton) moodDialog.findViewById(R.id.mood_bad);

        // The add button goes to this activity's onClick, which saves the mood.
        add.setOnClickListener(this);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moodDialog.dismiss();
            }
        });

        moodDialog.show();
    }

    /**
     * Handles only the mood dialog's add button. It needs moodDate, moodSlider and optionsMenu set
     * by earlier calls, and it updates today's row when one was found, so each user has at most
     * one row per day.
     */
    @Override
    public void onClick(View view) {
        UserMoodDB mood;

        if (userMood != null) {

            mood = userMood;
        } else {
            AllergyDataManager allergyDataManager = AllergyDataManager.getInstance(this);
            mood = new UserMoodDB();
            mood.setUserId(allergyDataManager.getUser().getId());
        }

        Calendar moodCal = Calendar.getInstance();
        moodCal.setTime(moodDate);

        // Month comes from Calendar.MONTH, which counts from 0, so January is stored as 0.
        mood.setTimestamp(moodDate.getTime());
        mood.setYear(moodCal.get(Calendar.YEAR));
        mood.setMonth(moodCal.get(Calendar.MONTH));
        mood.setDay(moodCal.get(Calendar.DAY_OF_MONTH));
        mood.setMoodNumber(moodSlider.getValue());
        // Values 0 to 4 count as a good mood and 5 to 10 as bad: a value of 4 saves true, a value
        // of 5 saves false.
        if (moodSlider.getValue() < 5) {
            mood.setMood(true);
        } else {
            mood.setMood(false);
        }

        mood.save();

        MenuItem moodItem = optionsMenu.findItem(R.id.action_mood);
        if (mood.isMood()) {
            moodItem.setIcon(R.drawable.user_mood);
        } else {
            moodItem.setIcon(R.drawable.user_mood_bad);
        }

        // Dismissed, not hidden, as the next showMoodDialog creates a new one.
        moodDialog.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Called before super.onStop, mirroring the call made after super.onStart.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onStop();
    }

    // Called by the event bus when a PollEvent is posted
    public void onEvent(final PollEvent event) {

        // Dialogs and fragment changes must be made on the UI thread, so each event handler hands
        // its work to runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("ankieta", event.getPollId());
                showPollTeaser(event.getPollId());
            }
        });
    }

    public void onEvent(final MessageOpenEvent event) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openScreen(event.getScreenId());
            }
        });
    }

    public void onEvent(final MessageEvent event) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppPreferences appPreferences = AppPreferences.getInstance(MainActivity.this);
                // Uses the stored mobile app id, which stays null until device registration has
                // received a reply.
                loadNotificationMessage(event.getMessageId(), appPreferences.getMobileAppId());
            }
        });
    }

    /**
     * The static pollId is recorded even when displayMode is not 1 and no teaser is shown.
     */
    public void showPollTeaser(final String pollId) {
        MainActivity.pollId = pollId;

        if (displayMode == 1) {
            final Dialog teaserDialog = new Dialog(MainActivity.this);
            teaserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            teaserDialog.setContentView(R.layout.poll_teaser_dialog);
            Window window = teaserDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            wlp.copyFrom(window.getAttributes());
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);

            TextView yes = (TextView) teaserDialog.findViewById(R.id.yes);
            TextView no = (TextView) teaserDialog.findViewById(R.id.no);
            TextView later = (TextView) teaserDialog.findViewById(R.id.later);

            // The pollId extra is removed only once a teaser is actually built, so a later
            // onResume does not show it again.
            if (getIntent().getExtras() != null) {
                getIntent().removeExtra("pollId");
            }

            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    teaserDialog.dismiss();

                    AppPreferences appPreferences = AppPreferences.getInstance(MainActivity.this);
                    loadPoll(pollId, appPreferences.getMobileAppId());
                }
            });

            // No clears the pending poll so checkPendingPoll stops offering it.
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    teaserDialog.dismiss();
                    AppPreferences.getInstance(MainActivity.this).setPendingPollDate(null);
                    AppPreferences.getInstance(MainActivity.this).setPendingPollId(null);
                }
            });

            // Later stores the current epoch milliseconds as a string together with the poll id;
            // checkPendingPoll offers the poll again once more than a day has passed.
            later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    teaserDialog.dismiss();
                    AppPreferences.getInstance(MainActivity.this).setPendingPollDate(new Date().getTime() + "");
                    AppPreferences.getInstance(MainActivity.this).setPendingPollId(pollId);
                }
            });

            teaserDialog.show();
        }
    }

    /**
     * Fetches the poll for this installation. A reply without a body is ignored; otherwise the
     * poll is kept in the field and shown.
     */
    private void loadPoll(final String pollId, String mobileApplicationId) {
        String authString = AppConstants.API_USER + ":" + AppConstants.API_PASSWORD;
        try {
            String base64Auth = Base64.encodeToString(authString.getBytes("UTF-8"), Base64.NO_WRAP);
            final Call<Poll> pollCall = NotificationServiceProvider.getNotificationService().getPoll("Basic " + base64Auth, pollId, mobileApplicationId);

            pollCall.enqueue(new Callback<Poll>() {
                @Override
                public void onResponse(retrofit.Response<Poll> response, Retrofit retrofit) {
                    // Not shown once the user has left the activity, whose window is gone.
                    if (response.body() != null && !isFinishing()) {
                        poll = response.body();
                        showPollDialog(poll);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    t.printStackTrace();
                }
            });
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the poll form at run time: per question a text view, one check box per answer and a
     * divider, then a send button. The dialog cannot be cancelled, so only a successful send
     * closes it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showPollDialog(final Poll poll) {

        final int currentapiVersion = Build.VERSION.SDK_INT;

        final Dialog pollDialog = new Dialog(MainActivity.this);
        pollDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pollDialog.setContentView(R.layout.poll_dialog);
        pollDialog.setCancelable(false);
        Window window = pollDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);

        TextView pollTitle = (TextView) pollDialog.findViewById(R.id.poll_title);
        final LinearLayout container = (LinearLayout) pollDialog.findViewById(R.id.question_container);
        pollTitle.setText(poll.getTitle());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams dividerParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);

        // The font and the 10 dp padding converted to pixels are computed once and shared by all
        // generated views.
        Typeface newFont = Typeface.createFromAsset(getAssets(), "Open_Sans/OpenSans-Regular.ttf");
        int padding = DisplayUtils.dpToPx(10, MainActivity.this);

        for (final Question question : poll.getQuestions()) {
            TextView questionTextView = new TextView(MainActivity.this);
            questionTextView.setPadding(padding, padding, padding, padding);
            questionTextView.setTextColor(getResources().getColor(R.color.white));
            questionTextView.setTextSize(12);
            questionTextView.setTypeface(newFont);
            questionTextView.setText(question.getText());
            questionTextView.setLayoutParams(layoutParams);
            questionTextView.setGravity(Gravity.LEFT);

            container.addView(questionTextView);

            final ArrayList<Integer> answearIds = new ArrayList<Integer>();
            for (final Answer answer : question.getAnswers()) {

                final CheckBox answearCheckBox = new CheckBox(MainActivity.this);
                answearCheckBox.setPadding(padding, padding, padding, padding);
                // Answer ids double as view ids, and the single-choice listener finds sibling
                // boxes with container.findViewById, so answer ids must be unique across the whole
                // poll.
                answearCheckBox.setId(answer.getId());
                answearCheckBox.setText(answer.getText());
                answearCheckBox.setTextColor(Color.WHITE);
                answearCheckBox.setTextSize(12);
                answearCheckBox.setTypeface(newFont);
                answearCheckBox.setButtonDrawable(R.drawable.checkbox_selector);
                // On API 17 and above the right-to-left layout direction moves the box to the
                // other side of its text; older versions get padding from a dimension resource.
                if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    answearCheckBox.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                } else {
                    AppHelper.setCheckBoxPaddingFromResource(answearCheckBox, R.dimen.fab_margin);
                }
                container.addView(answearCheckBox);
                // Collects the ids of this question's boxes only, so the single-choice listener
                // below unchecks boxes within the same question.
                answearIds.add(answearCheckBox.getId());

                if (!question.isMultipleChoice()) {
                    // single choice: checking one answer unchecks the others of the same question
                    answearCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            if (isChecked) {
                                for (final int answearId : answearIds) {
                                    if (answearId != answearCheckBox.getId()) {
                                        CheckBox checkBox = (CheckBox) container.findViewById(answearId);
                                        if (checkBox.isChecked()) {
                                            checkBox.setChecked(false);
                                            for (Answer a : question.getAnswers()) {
                                                a.setAnswearChecked(false);
                                            }
                                        }
                                    }
                                    answer.setAnswearChecked(true);
                                }
                            } else {
                                answer.setAnswearChecked(false);
                            }
                        }
                    });
                } else {
                    answearCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                            if (isChecked) {
                                // Multiple choice simply mirrors each box's state onto its Answer,
                                // which is what allQuestionsAnswered and getCheckedAnswerIds read.
                                answer.setAnswearChecked(true);
                            } else {
                                answer.setAnswearChecked(false);
                            }
                        }
                    });
                }
            }

            View divider = new View(MainActivity.this);
            divider.setLayoutParams(dividerParam);
            divider.setBackgroundColor(getResources().getColor(R.color.grey_day));
            container.addView(divider);
        }

        TextView sendButton = new TextView(MainActivity.this);
        sendButton.setPadding(padding, padding, padding, padding);
        sendButton.setTextColor(getResources().getColor(R.color.white));
        sendButton.setTextSize(12);
        sendButton.setTypeface(newFont);
        sendButton.setText(R.string.send_button);
        sendButton.setLayoutParams(layoutParams);
        sendButton.setGravity(Gravity.CENTER);
        container.addView(sendButton);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The response carries the stored mobile app id, parsed with Long.valueOf (null
                // while none is stored), the current user's id as a string and every checked
                // answer id; the dialog is dismissed as soon as the send is queued.
                if (allQuestionsAnswered()) {
                    AllergyDataManager allergyDataManager = AllergyDataManager.getInstance(MainActivity.this);
                    PollResponse response = new PollResponse();
                    String mobileAppId = AppPreferences.getInstance(MainActivity.this).getMobileAppId();
                    response.setMobileApplicationId(mobileAppId != null ? Long.valueOf(mobileAppId) : null);
                    response.setApplicationProfileId(allergyDataManager.getUser().getId().toString());
                    response.setAnswers(getCheckedAnswerIds());

                    sendPollResponse(response);
                    pollDialog.dismiss();
                } else {
                    // When a question has no checked answer an alert with the poll error text is
                    // shown and the poll dialog stays open.
                    AlertDialog alertDialog = new AlertDialog.Builder(getSupportActionBar().getThemedContext()).create();

                    alertDialog.setTitle(getString(R.string.error_title));
                    alertDialog.setMessage(getString(R.string.poll_error));
                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                            (new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }));
                    alertDialog.show();
                }
            }
        });

        pollDialog.show();
    }

    /**
     * True only when every question has at least one checked answer; it returns false at the first
     * unanswered question, and a poll with no questions counts as answered.
     */
    private boolean allQuestionsAnswered() {
        for (Question q : poll.getQuestions()) {
            boolean questionIsAnswered = false;
            for (Answer a : q.getAnswers()) {
                if (a.isAnswearChecked()) {
                    questionIsAnswered = true;
                }
            }
            if (!questionIsAnswered) {
                return false;
            }
        }

        return true;
    }

    /**
     * Walks questions and answers in poll order, so the ids come out in the order they were
     * displayed.
     */
    private List<Integer> getCheckedAnswerIds() {
        List<Integer> ret = new ArrayList<Integer>();
        for (Question q : poll.getQuestions()) {
            for (Answer a : q.getAnswers()) {
                if (a.isAnswearChecked()) {
                    ret.add(a.getId());
                }
            }
        }
        return ret;
    }

    private void sendPollResponse(PollResponse pollResponse) {
        String authString = AppConstants.API_USER + ":" + AppConstants.API_PASSWORD;

        try {
            String base64Auth = Base64.encodeToString(authString.getBytes("UTF-8"), Base64.NO_WRAP);
            final Call<Response> pollCall = NotificationServiceProvider.getNotificationService().postPoll("Basic " + base64Auth, pollResponse);

            pollCall.enqueue(new Callback<Response>() {
                @Override
                public void onResponse(retrofit.Response<Response> response, Retrofit retrofit) {
                    // An error status means the answers were rejected; only transport failures
                    // reach onFailure.
                    showPollSendResult(response.isSuccess());
                }

                @Override
                public void onFailure(Throwable t) {
                    t.printStackTrace();
                    showPollSendResult(false);
                }
            });
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the user whether the poll answers were taken; no alert once the user has left the
     * activity.
     */
    private void showPollSendResult(boolean sent) {
        if (isFinishing()) {
            return;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(getSupportActionBar().getThemedContext()).create();

        alertDialog.setTitle(getString(sent ? R.string.poll : R.string.error_title));
        alertDialog.setMessage(getString(sent ? R.string.poll_submitted : R.string.poll_not_sent));
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                (new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }));
        alertDialog.show();
    }

    /**
     * Records the static message id first, then fetches and shows the message only while
     * displayMode is 1; the call is made with the given mobile app id.
     */
    public void loadNotificationMessage(final String messageId, String mobileApplicationId) {

        MainActivity.messageId = messageId;

        if (displayMode == 1) {

            String authString = AppConstants.API_USER + ":" + AppConstants.API_PASSWORD;
            try {
                String base64Auth = Base64.encodeToString(authString.getBytes("UTF-8"), Base64.NO_WRAP);
                final Call<NotificationMessage> messageCall = NotificationServiceProvider.getNotificationService().getMessage("Basic " + base64Auth, messageId, mobileApplicationId);

                messageCall.enqueue(new Callback<NotificationMessage>() {
                    @Override
                    public void onResponse(retrofit.Response<NotificationMessage> response, Retrofit retrofit) {
                        if (response.body() != null && !isFinishing()) {
                            notificationMessage = response.body();
                            showNotificationMessageDialog(notificationMessage);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        t.printStackTrace();
                    }
                });
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The dialog cannot be cancelled; only the end button closes it.
     */
    private void showNotificationMessageDialog(NotificationMessage notificationMessage) {
        final Dialog messageDialog = new Dialog(MainActivity.this);
        messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageDialog.setContentView(R.layout.notification_message_dialog);
        messageDialog.setCancelable(false);
        Window window = messageDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);

        TextView end = (TextView) messageDialog.findViewById(R.id.end);
        TextView message = (TextView) messageDialog.findViewById(R.id.message);

        message.setText(notificationMessage.getLongText());

        // The messageId extra is removed once the message is shown, so a later onResume does not
        // fetch it again.
        if (getIntent().getExtras() != null) {
            getIntent().removeExtra("messageId");
        }

        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageDialog.dismiss();
            }
        });

        messageDialog.show();
    }

    /**
     * A pollId extra takes priority. With no extras at all, a poll stored by Later is offered
     * again once more than one day has passed: a stored time of 1,000,000 and a current time of
     * 87,400,001 give a gap of 86,400,001 ms, more than 86,400,000, so the teaser shows.
     */
    private void checkPendingPoll() {
        if (getIntent().getExtras() != null) {
            String pollId = getIntent().getExtras().getString("pollId");
            if (pollId != null) {
                Log.d("ankieta", pollId);
                showPollTeaser(pollId);
            }

        } else {
            if (AppPreferences.getInstance(this).getPendingPollId() != null) {
                // Assumes the pending date was stored together with the pending id, as the Later
                // button does.
                long pollTimestamp = Long.valueOf(AppPreferences.getInstance(this).getPendingPollDate());
                long currentTimestamp = new Date().getTime();
                Log.d("poll date", TimeUnit.DAYS.toMillis(1) + "");
                if ((currentTimestamp - pollTimestamp) > TimeUnit.DAYS.toMillis(1)) {
                    // Forced to 1 so a displayMode of 3 left by an earlier deep link cannot
                    // suppress the reminder.
                    displayMode = 1;
                    showPollTeaser(AppPreferences.getInstance(this).getPendingPollId());
                }
            }
        }
    }

    private void checkMessageFromIntent() {
        if (getIntent().getExtras() != null) {
            String messageId = getIntent().getExtras().getString("messageId");
            if (messageId != null) {
                Log.d("message", messageId);
                loadNotificationMessage(messageId, AppPreferences.getInstance(this).getMobileAppId());
            }
        }
    }

    private void openScreenFromIntent() {
        // The extra is removed before routing so that a later onResume on the same intent does not
        // open the screen again; a missing screenId makes openScreen do nothing.
        if (getIntent().getExtras() != null) {
            String screenId = getIntent().getExtras().getString("screenId");
            if (getIntent().getExtras() != null) {
                getIntent().removeExtra("screenId");
            }
            openScreen(screenId);
        }
    }

    /**
     * Routes a dot-separated screen id to a fragment, defaulting to PollenStartFragment when
     * nothing matches, and always marks the result as not the home screen.
     */
    public void openScreen(String screenId) {

        if (screenId != null) {
            Fragment fragment = new PollenStartFragment();

            // replace removes every occurrence of the prefix, not only the leading one: "7.993"
            // becomes "3", which opens MoodDiaryFragment, and "7.99" alone becomes an empty id
            // that falls through to the default fragment.
            if (screenId.startsWith("7.99")) {
                screenId = screenId.replace("7.99", "");
            }

            // screen ids are dot-separated: section, section.detail or section.detail.extra
            String[] parts = screenId.split("\\.");
            // One part maps a section number to a screen: 1 pollen start, 2 weather, 3 mood diary,
            // 4 calendar, 6 first aid, 7 the fragment also used by the two-part ids, 8 profile
            // choice, 9 about, 10 cross allergens. Section 5 and unknown numbers keep the default.
            if (parts.length == 1) {

                displayMode = 1;

                int id = -1;
                switch (parts[0]) {
                    case "1":
                        id = 0;
                        break;
                    case "2":
                        id = 1;
                        break;
                    case "3":
                        id = 2;
                        break;
                    case "4":
                        id = 3;
                        break;
                    case "6":
                        id = 4;
                        break;
                    case "7":
                        id = 5;
                        break;
                    case "8":
                        id = 6;
                        break;
                    case "9":
                        id = 7;
                        break;
                    case "10":
                        id = 8;
                        break;
                    default:
                        break;
                }

                switch (id) {
                    case 0:
                        fragment = new PollenStartFragment();
                        break;
                    case 1:
                        fragment = new WeatherFragment();
                        break;
                    case 2:
                        fragment = new MoodDiaryFragment();
                        break;
                    case 3:
                        fragment = new CalendarFragment();
                        break;
                    case 4:
                        fragment = new FirstAidFragment();
                        break;
                    case 5:
                        fragment = new ClaritineAllergyFragment();
                        break;
                    case 6:
                        fragment = new ProfileChooseFragment();
                        break;
                    case 7:
                        fragment = new AboutFragment();
                        break;
                    case 8:
                        fragment = new CrossAllergensFragment();
                        break;
                    default:
                        break;
                }

            } else if (parts.length == 2) {
                // Only section 7 has a two-part form, and it sets displayMode to 3. Other sections
                // keep the default fragment and leave displayMode as it was, yet still record the
                // detail id.
                int id = -1;
                switch (parts[0]) {
                    case "7":
                        id = 0;
                        break;
                    default:
                        break;
                }

                switch (id) {
                    case 0:
                        fragment = new ClaritineAllergyFragment();
                        displayMode = 3;
                        break;
                    default:
                        break;
                }

                detailId = parts[1];
            } else if (parts.length == 3) {

                // Every three-part id sets displayMode to 3, but only section 5 routes: "5.a.b"
                // opens AllergyInfoFragment with HtmlActivity levels "a" and "b"; ids with more
                // than three parts open the default fragment.
                displayMode = 3;
                int id = -1;
                switch (parts[0]) {
                    case "5":
                        id = 0;
                        break;
                    default:
                        break;
                }
                switch (id) {
                    case 0:
                        HtmlActivity.resourceId = R.id.allergens;
                        HtmlActivity.secondLevel = parts[1];
                        HtmlActivity.thirdLevel = parts[2];
                        fragment = new AllergyInfoFragment();
                        break;
                    default:
                        break;
                }

                detailId = parts[1];
                extraId = parts[2];
            }

            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main_container, fragment);
            ft.commit();
            // This is set even when the default PollenStartFragment was chosen, so Back then takes
            // the replace branch of onBackPressed.
            onHomeScreen = false;
        }
    }

    /**
     * Returns the detail part recorded by the last two- or three-part screen id; it keeps that
     * value until the next such id or a call to setDetailId.
     */
    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }
}
