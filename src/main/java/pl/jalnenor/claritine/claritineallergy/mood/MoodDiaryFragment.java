/*
 * Shows a monthly mood diary: a Monday-first day grid with good or bad markers, counters and a
 * proportional bar, plus a dialog for giving a day a 0 to 10 score and a share action that sends a
 * text summary. onCreateView fills the month spinner, loads the current user and calls
 * populateCalendar. populateCalendar queries the saved UserMoodDB rows for the fields year and
 * month, builds CalendarDay cells for MoodCalendarAdapter and recomputes the counters. Tapping an
 * allowed day opens the dialog, and its add button leads to onClick, which saves the record and
 * redraws through populateCalendar. The viewed month and year, the selected date and record, and
 * the running counters are fields that all these steps share.
 */
package pl.jalnenor.claritine.claritineallergy.mood;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.activeandroid.query.Select;
import com.bayer.bhc.Prognozapylenia.R;
import com.c.a.tracking.Tracker;
import com.rey.material.widget.Slider;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pl.jalnenor.claritine.claritineallergy.database.UserDB;
import pl.jalnenor.claritine.claritineallergy.database.UserMoodDB;
import pl.jalnenor.claritine.claritineallergy.manager.AllergyDataManager;
import pl.jalnenor.claritine.claritineallergy.tools.AppHelper;

public class MoodDiaryFragment extends Fragment implements View.OnClickListener {

    /**
     * Assigned each time the day dialog opens; onClick reads its value as the score to save.
     */
    private Slider moodSlider;
    /**
     * Midnight of the tapped day in the viewed year and month. It is both the saved record's
     * timestamp and the exact key used to look that record up again.
     */
    private Date selectedDate;
    /**
     * Existing record for selectedDate, or null. When it is present, onClick overwrites it instead
     * of creating a second row for the same day.
     */
    private UserMoodDB selectedMoodRecord;
    @Bind(R.id.user_name)
    TextView mUserName;
    @Bind(R.id.calendar)
    GridView calendar;

    private UserDB currentUser;
    private Dialog moodDialog;

    @Bind(R.id.user_photo)
    CircleImageView profileImage;

    @Bind(R.id.mood_month_spinner)
    Spinner moodSpinner;

    @Bind(R.id.mood_layout)
    RelativeLayout moodLayout;
    @Bind(R.id.bad_mood_layout)
    View badMoodLayout;
    @Bind(R.id.good_mood_layout)
    View goodMoodLayout;

    /**
     * Viewed year and 0-based Calendar month; together with the user id they filter every mood
     * query.
     */
    private int year;
    private int month;
    /**
     * Days counted for the viewed month (see populateCalendar). It also caps which day cells can
     * be tapped and is the denominator for the bar widths.
     */
    private long totalDays = 0;
    /**
     * Running counts that populateCalendar adds to while it scans cells. Every caller zeroes them
     * first; otherwise a redraw would add onto the old totals.
     */
    private long goodDays = 0;
    private long badDays = 0;
    @Bind(R.id.all_counter)
    TextView allCounter;

    @Bind(R.id.good_mood_days_num)
    TextView goodMoodCounter;
    @Bind(R.id.bad_mood_days_num)
    TextView badMoodCounter;
    @Bind(R.id.no_mood_days_num)
    TextView noMoodCounter;

    private ImageButton goodMoodButton;
    private ImageButton badMoodButton;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Invalidating the menu and declaring setHasOptionsMenu make onPrepareOptionsMenu run for
        // this fragment, so the share item is shown and the mood item hidden.
        getActivity().supportInvalidateOptionsMenu();
        setHasOptionsMenu(true);
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_mood, container, false);
        ButterKnife.bind(this, rootView);

        Tracker.getInstance().trackScreen("Dziennik samopoczucia", "Dziennik samopoczucia", "Dziennik samopoczucia", null, null);

        final Toolbar mActionBarToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        final TextView tv = (TextView) mActionBarToolbar.findViewById(R.id.toolbar_title);
        tv.setText(R.string.mood_diary);

        //calendar initialization
        final Date date = new Date();
        // Starts from today, so totalDays begins as today's day of month, e.g. 15 on the 15th.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        totalDays = calendar.get(Calendar.DAY_OF_MONTH);
        year = calendar.get(Calendar.YEAR);
        final int currentYear = year;
        month = calendar.get(Calendar.MONTH);

        // The outer loop starts and ends at the current year, so the list holds exactly 12 labels,
        // one for each month of this year. A spinner position therefore equals a 0-based month
        // index, which onItemSelected relies on.
        final ArrayList<String> items = new ArrayList();
        final String[] months = getResources().getStringArray(R.array.months);
        for (int i = year; i <= currentYear; i++) {
            for (int j = 0; j < 12; j++) {
                items.add(months[j] + " " + Integer.toString(i));
            }
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.mood_spinner_item, items);
        moodSpinner.setAdapter(adapter);
        moodSpinner.setSelection(monthSpinnerPosition(month, items));
        moodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Builds a calendar for today moved to the month at the chosen position; year stays
            // unchanged, and a day past a shorter month's end becomes its last day. The counters
            // are zeroed because populateCalendar adds to them.
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
                final Calendar newCalendar = Calendar.getInstance();
                final Date newDate = new Date();
                newCalendar.setTime(newDate);
                newCalendar.add(Calendar.MONTH, position - newCalendar.get(Calendar.MONTH));
                month = position;
                goodDays = 0;
                badDays = 0;
                populateCalendar(newCalendar, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // currentUser must be set before populateCalendar runs, since its query filters by this
        // user's id.
        currentUser = AllergyDataManager.getInstance(getActivity()).getUser();
        mUserName.setText(currentUser.getName());

        // The photo is decoded at the small photo dimension for both width and height. With no
        // image path the view keeps what the layout gives it.
        if (currentUser.getImageUrl() != null) {
            profileImage.setImageBitmap(
                    AppHelper.decodeSampledBitmap(currentUser.getImageUrl(),
                            (int) getResources().getDimension(R.dimen.small_user_photo_size),
                            (int) getResources().getDimension(R.dimen.small_user_photo_size)));
        }

        populateCalendar(calendar, true);

        return rootView;
    }

    /**
     * Rebuilds the grid, counters and bar for the fields year and month. The calendar argument
     * must already be in the viewed month; it is moved to the 1st and possibly back to today, so
     * it is changed by the call. Passing updateMaxDays false keeps the current totalDays, as
     * onClick does after a save.
     */
    private void populateCalendar(Calendar calendar, boolean updateMaxDays) {

        final Calendar localCalendar = Calendar.getInstance();
        final Date currentDate = new Date();
        localCalendar.setTime(currentDate);

        // Only months are compared, not years. A later month gives 0, so nothing can be tapped; an
        // earlier month gives its full length, e.g. 30; the current month gives today's day of
        // month, which counts today.
        if(updateMaxDays) {
            if(month > localCalendar.get(Calendar.MONTH)) {
                totalDays = 0;
            } else if(month < localCalendar.get(Calendar.MONTH)) {
                totalDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            } else {
                totalDays = calendar.get(Calendar.DAY_OF_MONTH);
            }
        }

        allCounter.setText(totalDays + " " + getString(R.string.days));

        List<UserMoodDB> moodsForThisMonth;
        // Any query failure falls back to an empty list, so the grid is still drawn, just without
        // mood markers.
        try {
            moodsForThisMonth = new Select()
                    .from(UserMoodDB.class)
                    .where("userId = ?", currentUser.getId())
                    .and("year = ?", year)
                    .and("month = ?", month)
                    .execute();
        } catch (final Exception e) {
            moodsForThisMonth = new ArrayList<UserMoodDB>();
        }

        // Weeks start on Monday so the week count matches the Monday-first columns built below.
        // The grid gets one row more than that count, and the cells past the last day stay blank.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);

        final int weeks = calendar.getActualMaximum(Calendar.WEEK_OF_MONTH)+1;
        final int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        calendar.set(Calendar.DAY_OF_MONTH, 1);

        // Read after moving to the 1st, so this is the weekday of the month's first day in
        // Calendar numbering, Sunday 1 through Saturday 7.
        int firstDayofWeek = calendar.get(Calendar.DAY_OF_WEEK);

        // Puts the calendar back on the current date when its month matches the viewed month, so
        // the today check below compares against the real current day rather than the 1st.
        if (month == calendar.get(Calendar.MONTH)) {
            calendar.setTime(new Date());
        }

        Log.d("day of week", firstDayofWeek + "");
        // Sunday becomes 8 so that, with the i >= firstDayofWeek - 1 test below, Monday starts at
        // cell 1 and Sunday at cell 7, which gives Monday-first columns.
        if (firstDayofWeek == Calendar.SUNDAY) {
            firstDayofWeek = 7 + 1;
        }

        final List<CalendarDay> calendarDays = new ArrayList<CalendarDay>();
        // Cells are filled row by row, and day is the next number to place. Example: a month
        // starting on Wednesday (4) leaves cells 1 and 2 blank and puts 1 in cell 3. Numbers
        // continue until days is passed, and the remaining cells stay blank.
        for (int i = 1, day = 1; i <= weeks * 7; i++) {
            final CalendarDay calendarDay = new CalendarDay();
            if (i >= firstDayofWeek - 1 && day <= days) {
                calendarDay.setDayText("" + day);
                day++;
            } else {
                calendarDay.setDayText("");
            }

            // day has already been incremented for a numbered cell, so the cell's own number is
            // day - 1; hence the +1 when matching today. The cell is marked only when the
            // calendar's month and year equal the viewed ones.
            if (day == calendar.get(Calendar.DAY_OF_MONTH) + 1 && !calendarDay.getDayText().equals("") && calendar.get(Calendar.MONTH) == month && calendar.get(Calendar.YEAR) == year) {
                calendarDay.setToday(true);
            } else {
                calendarDay.setToday(false);
            }

            // The same +1 offset matches a stored record's day to this cell. The first matching
            // record decides good or bad and is counted once, then the loop stops for this cell.
            for (UserMoodDB moodForThisMonth : moodsForThisMonth) {
                if (day == moodForThisMonth.getDay()+1 && !calendarDay.getDayText().equals("")) {
                    if (moodForThisMonth.isMood()) {
                        calendarDay.setGoodMood(true);
                        goodDays++;
                    } else {
                        calendarDay.setBadMood(true);
                        badDays++;
                    }
                    break;
                }
            }

            calendarDays.add(calendarDay);
        }

        this.calendar.setColumnWidth(-1);

        // A new adapter is set on every redraw. The same calendarDays list is captured by the click
        // listener below, so clicks read the cells that are currently shown.
        this.calendar.setAdapter(new MoodCalendarAdapter(calendarDays, getActivity()));

        this.calendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {

                // Only numbered cells up to totalDays open the dialog. Future days of the current
                // month, and every day of a later month where totalDays is 0, are ignored.
                if(totalDays > 0 && !calendarDays.get(position).getDayText().equals("") && Integer.valueOf(calendarDays.get(position).getDayText()) <= totalDays) {
                    final Date date = new Date();
                    final Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // Time fields are zeroed so the timestamp is midnight of the tapped day. The
                    // lookup below matches timestamps exactly, so saved records must carry this
                    // same midnight value, which onClick writes.
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(calendarDays.get(position).getDayText()));
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);

                    selectedDate = calendar.getTime();

                    final AllergyDataManager dataManager = AllergyDataManager.getInstance(getActivity());

                    selectedMoodRecord =
                            new Select()
                                    .from(UserMoodDB.class)
                                    .where("timestamp = ?", selectedDate.getTime())
                                    .and("userId = ?", dataManager.getUser().getId())
                                    .executeSingle();


                    // A new dialog is built on every tap. Its window is made full width with a
                    // transparent background, so the layout's own shape is what shows.
                    moodDialog = new Dialog(getActivity());
                    moodDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    moodDialog.setContentView(R.layout.mood_dialog);
                    moodDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    final Window window = moodDialog.getWindow();
                    lp.copyFrom(window.getAttributes());
                    lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);

                    final ImageView closeButton = (ImageView) moodDialog.findViewById(R.id.close_button);
                    goodMoodButton = (ImageButton) moodDialog.findViewById(R.id.mood_good);
                    badMoodButton = (ImageButton) moodDialog.findViewById(R.id.mood_bad);

                    final TextView header = (TextView) moodDialog.findViewById(R.id.header);
                    // For a day other than today, the header text is replaced by one of two
                    // strings, picked by whether the user's sex is "female". For today the
                    // layout's own text stays.
                    if (!calendarDays.get(position).isToday()) {
                        if(dataManager.getUser().getSex().equals("female")) {
                            header.setText(R.string.how_did_you_feel_woman);
                        } else {
                            header.setText(R.string.how_did_you_feel_man);
                        }
                    }

                    final TextView add = (TextView) moodDialog.findViewById(R.id.add);
                    // Labels for slider values 0 to 10, indexed by value; at first only the label
                    // of the preset value is made visible.
                    final TextView[] moodValues = new TextView[11];
                    moodValues[0] = (TextView) moodDialog.findViewById(R.id.mood_0);
                    moodValues[1] = (TextView) moodDialog.findViewById(R.id.mood_1);
                    moodValues[2] = (TextView) moodDialog.findViewById(R.id.mood_2);
                    moodValues[3] = (TextView) moodDialog.findViewById(R.id.mood_3);
                    moodValues[4] = (TextView) moodDialog.findViewById(R.id.mood_4);
                    moodValues[5] = (TextView) moodDialog.findViewById(R.id.mood_5);
                    moodValues[6] = (TextView) moodDialog.findViewById(R.id.mood_6);
                    moodValues[7] = (TextView) moodDialog.findViewById(R.id.mood_7);
                    moodValues[8] = (TextView) moodDialog.findViewById(R.id.mood_8);
                    moodValues[9] = (TextView) moodDialog.findViewById(R.id.mood_9);
                    moodValues[10] = (TextView) moodDialog.findViewById(R.id.mood_10);

                    moodSlider = (Slider) moodDialog.findViewById(R.id.mood_slider);

                    // Slider preset: a stored score is restored as it is. A record whose score is
                    // -1 maps good to 0 and bad to 10. With no record the slider starts at 0.
                    if (selectedMoodRecord != null) {
                        if (selectedMoodRecord.getMoodNumber() != -1) {
                            moodSlider.setValue(selectedMoodRecord.getMoodNumber(), false);
                            moodValues[selectedMoodRecord.getMoodNumber()].setVisibility(View.VISIBLE);
                        } else {
                            if (selectedMoodRecord.isMood()) {
                                moodValues[0].setVisibility(View.VISIBLE);
                                moodSlider.setValue(0, false);
                            } else {
                                moodValues[10].setVisibility(View.VISIBLE);
                                moodSlider.setValue(10, false);
                            }
                        }
                    } else {
                        moodSlider.setValue(0, false);
                        moodValues[0].setVisibility(View.VISIBLE);
                    }

                    moodSlider.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
                        @Override
                        public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
                            if (fromUser) {

                                // Only moves made by the user change labels. The new value's label
                                // is shown and the old one hidden, except labels 0 and 10, which
                                // stay visible once shown.
                                moodValues[newValue].setVisibility(View.VISIBLE);

                                if(oldValue != 0 && oldValue != 10) {
                                    moodValues[oldValue].setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    });

                    // The add button goes to this fragment's onClick, which reads the
                    // selectedDate, selectedMoodRecord and moodSlider set above.
                    add.setOnClickListener(MoodDiaryFragment.this);

                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            moodDialog.dismiss();
                        }
                    });

                    moodDialog.show();

                }
            }
        });

        // counters handling

        goodMoodCounter.setText(goodDays+"");
        badMoodCounter.setText(badDays+"");
        // Days without a record are the counted days minus good and bad days; e.g. 15 days with 6
        // good and 4 bad shows 5.
        noMoodCounter.setText((totalDays - (goodDays + badDays))+"");

        // metrics calculation

        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Bar width is the screen width less 32 dp converted to pixels with densityDpi / 160; at
        // 480 dpi that margin is 96 px.
        moodLayout.getLayoutParams().width = AppHelper.screenWidth - (int) (32 * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));

        if(totalDays != 0) {
            // Each part is width * count / totalDays in long arithmetic, then cast to int; e.g.
            // width 984 px, 10 days and 3 bad gives 295 px.
            badMoodLayout.getLayoutParams().width = (int) (moodLayout.getLayoutParams().width * badDays / totalDays);
            goodMoodLayout.getLayoutParams().width = (int) (moodLayout.getLayoutParams().width * goodDays / totalDays);

            // When one day is counted, or one mood fills every counted day, both bars get fully
            // rounded drawables. Otherwise bad is rounded on the left and good on the right, so
            // the two parts meet in the middle.
            if ((totalDays == 1) || ((totalDays == goodDays) || (totalDays == badDays))) {
                badMoodLayout.setBackground(getResources().getDrawable(R.drawable.rounded_orange_corners));
                goodMoodLayout.setBackground(getResources().getDrawable(R.drawable.rounded_green_corners));
            } else {
                badMoodLayout.setBackground(getResources().getDrawable(R.drawable.rounded_left_corners));
                goodMoodLayout.setBackground(getResources().getDrawable(R.drawable.rounded_right_corners));
            }
        } else {
            // With no counted days both bars shrink to zero width, which also avoids dividing by
            // zero above.
            badMoodLayout.getLayoutParams().width = 0;
            goodMoodLayout.getLayoutParams().width = 0;
        }
    }

    /**
     * With the 12 labels built in onCreateView this returns month itself, e.g. 12 - (12 - 4) = 4
     * for May.
     */
    private int monthSpinnerPosition(int month, ArrayList<String> items) {
        return items.size()-(12-month);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_mood).setVisible(false);
        menu.findItem(R.id.menu_item_share).setVisible(true);

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only the share item is consumed. Every other item returns false without calling super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;

        switch (item.getItemId()) {
            case R.id.menu_item_share:
                // The chooser offers apps that accept the message/rfc822 type. The body comes from
                // buildShareText and the subject from the mood diary string.
                final Intent emailIntent = new Intent(Intent.ACTION_SEND,
                        Uri.fromParts(
                                "mailto", "", null));
                emailIntent.setType("message/rfc822");
                final String entityBody = buildShareText();
                emailIntent.putExtra(Intent.EXTRA_TEXT, entityBody);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mood_diary));
                startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail)));

                consumed = true;
                break;
        }

        return consumed;
    }

    /**
     * Builds a plain text summary with CRLF line breaks. It has a month header, the counted days,
     * and the good and bad totals from the last populateCalendar, each followed by every record's
     * date and, when its score is not -1, the score. It ends with the count of days without a
     * record and their dates. Day numbers of listed records are collected in days so the last loop
     * can skip them.
     */
    private String buildShareText() {

        ArrayList<Integer> days = new ArrayList<Integer>();

        final Calendar calendar = Calendar.getInstance();
        final Date date = new Date();
        calendar.setTime(date);
        // Today moved to the viewed month (a day past a shorter month's end becomes its last day).
        // It gives the month header and, below, a base date whose day of month is changed for
        // each unrecorded day.
        calendar.add(Calendar.MONTH, month - calendar.get(Calendar.MONTH));

        final Date actualDate = calendar.getTime();
        final SimpleDateFormat headerDateFormat = new SimpleDateFormat("MMMM yyyy");
        final SimpleDateFormat dayDateFormat = new SimpleDateFormat("dd MMMM yyyy");

        String entityBody = "Dane samopoczucia z miesi\u0105ca: \r\n" + headerDateFormat.format(actualDate) + "\r\n\r\n";

        entityBody += "Dni: " + totalDays + "\r\n\r\n";

        entityBody += "Dobre: " + goodDays + "\r\n";

        final List<UserMoodDB> goodMoodsForThisMonth = new Select()
                .from(UserMoodDB.class)
                .where("userId = ?", currentUser.getId())
                .and("year = ?", year)
                .and("month = ?", month)
                .and("mood = ?", true)
                .execute();

        for (final UserMoodDB goodMoodForThisMonth : goodMoodsForThisMonth) {
            if (goodMoodForThisMonth.getMoodNumber() != -1) {
                entityBody += dayDateFormat.format(new Date(goodMoodForThisMonth.getTimestamp())) + ", ocena - " + goodMoodForThisMonth.getMoodNumber() + " \r\n";
            } else {
                entityBody += dayDateFormat.format(new Date(goodMoodForThisMonth.getTimestamp())) + "\r\n";
            }
            // Converted to Integer so that days.contains with an int day number can match.
            days.add((int) goodMoodForThisMonth.getDay());
        }

        entityBody += "\r\nZ\u0142e: " + badDays + "\r\n";

        final List<UserMoodDB>  badMoodsForThisMonth = new Select()
                .from(UserMoodDB.class)
                .where("userId = ?", currentUser.getId())
                .and("year = ?", year)
                .and("month = ?", month)
                .and("mood = ?", false)
                .execute();

        for (UserMoodDB badMoodForThisMonth : badMoodsForThisMonth) {
            if (badMoodForThisMonth.getMoodNumber() != -1) {
                entityBody += dayDateFormat.format(new Date(badMoodForThisMonth.getTimestamp())) + ", ocena - " + badMoodForThisMonth.getMoodNumber() + " \r\n";
            } else {
                entityBody += dayDateFormat.format(new Date(badMoodForThisMonth.getTimestamp())) + "\r\n";
            }
            days.add((int) badMoodForThisMonth.getDay());
        }

        entityBody += "\r\nBrak pomiaru: " + (totalDays - (goodDays + badDays)) + "\r\n";


        for (int i = 1; i <= totalDays; i++) {
            calendar.set(Calendar.DAY_OF_MONTH, i);
            // Day numbers found in neither query are listed as unrecorded.
            if(!days.contains(i)) {
                entityBody += dayDateFormat.format(calendar.getTime()) + "\r\n";
            }
        }

        entityBody += "\r\n\r\nPozdrawiamy \r\n" + "ClaritineAllergy";

        return entityBody;
    }

    /**
     * Saves the dialog's score for selectedDate. It updates selectedMoodRecord when one exists,
     * and otherwise creates a record for the current user. Year, month and day are taken from
     * selectedDate, so the record lands in the month where it was tapped.
     */
    @Override
    public void onClick(final View view) {
        if(view.getId() == R.id.add) {
            final AllergyDataManager dataManager;
            UserMoodDB mood;
            if (selectedMoodRecord != null) {
                mood = selectedMoodRecord;
            } else {
                dataManager = AllergyDataManager.getInstance(getActivity());
                mood = new UserMoodDB();
                mood.setUserId(dataManager.getUser().getId());
            }
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(selectedDate);
            mood.setTimestamp(selectedDate.getTime());
            mood.setYear(calendar.get(Calendar.YEAR));
            mood.setMonth(calendar.get(Calendar.MONTH));
            mood.setDay(calendar.get(Calendar.DAY_OF_MONTH));
            mood.setMoodNumber(moodSlider.getValue());

            // Scores below 5 count as good, so 0 to 4 are good and 5 to 10 are bad.
            if (moodSlider.getValue() < 5) {
                mood.setMood(true);
            } else {
                mood.setMood(false);
            }
            mood.save();

            // Counters are zeroed and the grid is redrawn with updateMaxDays false, which keeps
            // totalDays. calendar is already in the saved date's month, as populateCalendar
            // expects.
            goodDays = 0;
            badDays = 0;
            populateCalendar(calendar, false);
            moodDialog.dismiss();
        }
    }
}
