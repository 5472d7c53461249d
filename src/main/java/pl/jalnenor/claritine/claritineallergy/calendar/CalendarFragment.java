/*
 * Shows a monthly pollen calendar for the user's selected city. A spinner picks a month of the
 * current year, three buttons pick a period within it, and a bar chart plots the allergy level of
 * each allergen pollinating then, with a list below showing allergens in matching colors.
 * refreshChart queries calendar items into visibleItems, sorts them by name and optionally keeps
 * only the user's allergens. drawChart, markPresentAllergens, getChartColors and buildShareText
 * all read that shared list, so it must be filled before they run. Event-bus messages add or
 * remove ids in hiddenAllergenIds to drop bars, and every month, period or filter change clears
 * those ids and redraws.
 */
package pl.jalnenor.claritine.claritineallergy.calendar;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.activeandroid.query.Select;
import com.bayer.bhc.Prognozapylenia.R;
import com.c.a.tracking.Tracker;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pl.jalnenor.claritine.claritineallergy.events.AllergenAddedEvent;
import pl.jalnenor.claritine.claritineallergy.events.AllergenRemovedEvent;
import pl.jalnenor.claritine.claritineallergy.database.AllergenDB;
import pl.jalnenor.claritine.claritineallergy.database.CalendarItemDB;
import pl.jalnenor.claritine.claritineallergy.database.CityDB;
import pl.jalnenor.claritine.claritineallergy.database.UserAllergenDB;
import pl.jalnenor.claritine.claritineallergy.database.UserDB;
import pl.jalnenor.claritine.claritineallergy.manager.AllergyDataManager;
import pl.jalnenor.claritine.claritineallergy.preferences.AppPreferences;
import pl.jalnenor.claritine.claritineallergy.tools.AppHelper;

public class CalendarFragment extends Fragment implements View.OnClickListener {

    @Bind(R.id.user_name)
    TextView mUserName;
    @Bind(R.id.user_photo)
    CircleImageView profileImage;
    @Bind(R.id.allergy_level_tv)
    TextView allergyLevelTextView;
    private CityDB city;
    @Bind(R.id.chart1)
    BarChart mChart;
    @Bind(R.id.calendar_spinner)
    Spinner mSpinner;

    /**
     * Loaded in onCreateView as one distinct row per allergenId.
     */
    List<CalendarItemDB> calendarItems;
    /**
     * Calendar items for the current region, month and period, in allergen-name order. Replaced on
     * each refreshChart and read by the chart, color, list and share-text code.
     */
    private List<CalendarItemDB> visibleItems;
    /**
     * Zero-based month as returned by Calendar.MONTH, equal to the spinner position; 0 is January.
     */
    private int selectedMonth;
    /**
     * Period of the month, 1 to 3, matching the mDecade column; set to 1 in onCreateView.
     */
    private int selectedDecade;
    @Bind(R.id.decade1)
    RelativeLayout mDecade1;
    @Bind(R.id.decade2)
    RelativeLayout mDecade2;
    @Bind(R.id.decade3)
    RelativeLayout mDecade3;
    @Bind(R.id.decade1_tv)
    TextView mDecade1TV;
    @Bind(R.id.decade2_tv)
    TextView mDecade2TV;
    @Bind(R.id.decade3_tv)
    TextView mDecade3TV;
    @Bind(R.id.decade1_img)
    ImageView mDecade1Img;
    @Bind(R.id.decade2_img)
    ImageView mDecade2Img;
    @Bind(R.id.decade3_img)
    ImageView mDecade3Img;
    @Bind(R.id.no_pollen)
    TextView mNoPollen;
    @Bind(R.id.my_allergens)
    TextView mMyAllergens;
    @Bind(R.id.my_allergens_tick)
    View mMyAllergensTick;
    @Bind(R.id.all_allergens)
    TextView mAllAllergens;
    @Bind(R.id.all_allergens_tick)
    View mAllAllergensTick;
    @Bind(R.id.calendar_allergens)
    ListView allergensList;
    @Bind(R.id.where_to_buy_button)
    RelativeLayout buyButton;

    /**
     * All allergens ordered by name; the full list used to look up item names and chart colors.
     */
    List<AllergenDB> allergens;
    /**
     * The user's chosen allergens, read from the user in onCreateView. Null or empty turns off the
     * my-allergens filter in refreshChart.
     */
    private List<UserAllergenDB> userAllergens;
    /**
     * When true, refreshChart and getDisplayedAllergens restrict themselves to the user's
     * allergens.
     */
    private boolean showMyAllergens = true;
    /**
     * Fourteen colors loaded from resources in onCreateView; markPresentAllergens hands them out
     * in order and wraps after the last.
     */
    private int[] chartColors = new int[14];
    // allergen ids left out of the chart
    private List<Integer> hiddenAllergenIds = new ArrayList<Integer>();

    /**
     * Registers for AllergenAddedEvent and AllergenRemovedEvent only while started. onStop
     * unregisters so the bus stops calling into a stopped fragment.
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields once the view hierarchy is gone.
        ButterKnife.unbind(this);
    }

    /**
     * Hides the allergen's bar. The id is added even if it is already present, and the removal
     * handler drops every copy.
     */
    public void onEvent(AllergenAddedEvent allergenAddedEvent)  {
        hiddenAllergenIds.add(allergenAddedEvent.getAllergenId()) ;
        refreshChart();
    }

    public void onEvent(AllergenRemovedEvent allergenRemovedEvent)  {
        // Removing through the iterator avoids ConcurrentModificationException and drops every
        // entry equal to the id, not just the first.
        Iterator<Integer> itr = hiddenAllergenIds.iterator();
        while(itr.hasNext()){
            int id = itr.next();
           if(id == allergenRemovedEvent.getAllergenId()){
               itr.remove();
           }
        }
        refreshChart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The colors must be loaded before the first refreshChart, because markPresentAllergens
        // and getChartColors index into this array.
        chartColors[0] = getResources().getColor(R.color.chart_color1);
        chartColors[1] = getResources().getColor(R.color.chart_color2);
        chartColors[2] = getResources().getColor(R.color.chart_color3);
        chartColors[3] = getResources().getColor(R.color.chart_color4);
        chartColors[4] = getResources().getColor(R.color.chart_color5);
        chartColors[5] = getResources().getColor(R.color.chart_color6);
        chartColors[6] = getResources().getColor(R.color.chart_color7);
        chartColors[7] = getResources().getColor(R.color.chart_color8);
        chartColors[8] = getResources().getColor(R.color.chart_color9);
        chartColors[9] = getResources().getColor(R.color.chart_color10);
        chartColors[10] = getResources().getColor(R.color.chart_color11);
        chartColors[11] = getResources().getColor(R.color.chart_color12);
        chartColors[12] = getResources().getColor(R.color.chart_color13);
        chartColors[13] = getResources().getColor(R.color.chart_color14);

        setHasOptionsMenu(true);
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_calendar, container, false);
        // Fills the @Bind fields from rootView; every view used below depends on this.
        ButterKnife.bind(this, rootView);

        Tracker.getInstance().trackScreen("Kalendarz pylenia", "Kalendarz pylenia", "Kalendarz pylenia", null, null);

        // The fragment itself handles the buy button and the three period buttons in onClick.
        buyButton.setOnClickListener(this);
        selectedDecade = 1;
        mDecade1.setOnClickListener(this);
        mDecade2.setOnClickListener(this);
        mDecade3.setOnClickListener(this);
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.pollen_calendar);


        AllergyDataManager allergyDataManager = AllergyDataManager.getInstance(getActivity());
        final UserDB user = allergyDataManager.getUser();

        // Name order here decides the order in which markPresentAllergens assigns colors.
        allergens = new Select().from(AllergenDB.class).orderBy("name ASC").execute();

        calendarItems = new Select().distinct().from(CalendarItemDB.class).groupBy("allergenId").execute();
        Calendar cal = Calendar.getInstance();

        cal.setTime(new Date());
        selectedMonth = cal.get(Calendar.MONTH);

        int year = cal.get(Calendar.YEAR);
        List<String> spinnerValues = new ArrayList<String>();
        String[] months = getResources().getStringArray(R.array.months);
        // The outer loop runs once, for the current year, so the spinner holds twelve entries and
        // each position equals a zero-based month.
        for (int i = year; i <= year; i++) {
            for (int j = 0; j < 12; j++) {
                spinnerValues.add(months[j] + " " + Integer.toString(i));
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.mood_spinner_item, spinnerValues);
        mSpinner.setAdapter(adapter);
        mSpinner.setSelection(selectedMonth);
        // Only the third period's label depends on the month. It reads selectedMonth, which was
        // set just above.
        mDecade3TV.setText(getDecadeLabel());
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                               @Override
                                               public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                   selectedMonth = position;
                                                   mDecade3TV.setText(getDecadeLabel());
                                                   // Clears hidden bars, redraws, then rebuilds the
                                                   // list adapter so the list colors follow the new
                                                   // month's items.
                                                   hiddenAllergenIds.clear();
                                                   refreshChart();

                                                   allergensList.setAdapter(new AllergenCalendarAdapter(getDisplayedAllergens(), getContext()));
                                               }

                                               @Override
                                               public void onNothingSelected(AdapterView<?> parent) {
                                               }
                                           }
        );
        mUserName.setText(user.getName());
        // Without an image URL, the photo view keeps whatever the layout gives it.
        if (user.getImageUrl() != null) {
            // Decodes the image scaled to the small photo size in pixels, with equal width and
            // height.
            Bitmap thumbnail = AppHelper.decodeSampledBitmap(user.getImageUrl(),
                    (int) getResources().getDimension(R.dimen.small_user_photo_size), (int) getResources().getDimension(R.dimen.small_user_photo_size));
            profileImage.setImageBitmap(thumbnail);
        }

        // city must be set before refreshChart, which reads its calendar region id.
        city = allergyDataManager.getSelectedCity();

        userAllergens = user.getUserAllergens();

        // Runs before markPresentAllergens on the next line, which iterates visibleItems and needs
        // it filled.
        refreshChart();

        allergens = markPresentAllergens(allergens, false);
        allergensList.setAdapter(new AllergenCalendarAdapter(getDisplayedAllergens(), getActivity()));

        return rootView;
    }

    // Allergens present in the visible calendar items come first, each with the next chart color
    private List<AllergenDB> markPresentAllergens(List<AllergenDB> allergenDBList, boolean isThisMyAllergensList) {
        // Builds a new list, but the allergen objects are changed in place, so their flags and
        // colors also show in the caller's list.
        List<AllergenDB> orderedList = new ArrayList<AllergenDB>();
        int position = 0;
        for (AllergenDB allergen : allergenDBList) {
            // Resets the flag first so presence from an earlier period does not carry over.
            allergen.setPresentInCalendar(false);
            for (CalendarItemDB calendarItem : visibleItems) {
                // Example: if allergens A, C and D are present in name order, they get
                // chartColors[0], [1] and [2] and lead the list, followed by the rest in input
                // order.
                if (allergen.getAllergenId() == calendarItem.getAllergenId()) {
                    allergen.setPresentInCalendar(true);
                    allergen.setChartColor(chartColors[position]);
                    orderedList.add(allergen);

                    position++;
                    // Wraps to the first color, so the 15th present allergen reuses
                    // chartColors[0].
                    if(position >= chartColors.length){
                        position =0;
                    }
                }
            }
        }
        // Absent allergens follow in their original order and keep whatever chart color they last
        // had.
        for (AllergenDB temp : allergenDBList) {
            if (!temp.isPresentInCalendar()) {
                orderedList.add(temp);
            }
        }

        return orderedList;
    }

    private List<CalendarItemDB> sortByName(List<CalendarItemDB>visibleItems) {
        // Copies each item's name from the first matching allergen in allergens, so the sort and
        // the share text have names.
        for (CalendarItemDB item : visibleItems) {
            for (AllergenDB allergenDB : allergens) {
                if (allergenDB.getAllergenId() == item.getAllergenId()) {
                    item.setName(allergenDB.getName());
                    break;
                }
            }
        }

        // Sorts the given list in place with String.compareTo, so uppercase letters sort before
        // lowercase and the order is not locale-aware.
        Collections.sort(visibleItems, new Comparator<CalendarItemDB>() {
            @Override
            public int compare(CalendarItemDB lhs, CalendarItemDB rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });
        return visibleItems;
    }

    private void refreshChart() {
        // Order matters: query, then sort by name, then filter. filterMyAllergens reads
        // visibleItems and keeps its sorted order.
        visibleItems = queryCalendarItems(city.getCalendarRegionId(), selectedDecade, selectedMonth);
        visibleItems = sortByName(visibleItems);
        // The my-allergens filter applies only when the user has at least one allergen; otherwise
        // all items stay, even in my-allergens mode.
        if (showMyAllergens && userAllergens != null && userAllergens.size() > 0) {
            visibleItems = filterMyAllergens();
        }
        // An empty result shows the no-pollen text instead of the chart and skips drawChart.
        if (visibleItems.size() > 0) {
            drawChart();
            mNoPollen.setVisibility(View.GONE);
            mChart.setVisibility(View.VISIBLE);
        } else {
            mNoPollen.setVisibility(View.VISIBLE);
            mChart.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // On this screen the mood action is hidden and share is shown.
        menu.findItem(R.id.action_mood).setVisible(false);
        menu.findItem(R.id.menu_item_share).setVisible(true);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean mReturn = false;

        // Only the share item is handled; anything else returns false so other handlers can take
        // it.
        switch (item.getItemId()) {
            case R.id.menu_item_share:
                // Sends the share text with the calendar title as subject, through a chooser, as
                // an email-type message.
                Intent i = new Intent(Intent.ACTION_SEND, Uri.fromParts("mailto", "", null));
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_TEXT, buildShareText());
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.pollen_calendar));
                startActivity(Intent.createChooser(i, getString(R.string.send_mail)));
                mReturn = true;

                break;
        }
        return mReturn;
    }

    private void drawChart() {
        mChart.setDescription("");
        mChart.setBackgroundColor(getResources().getColor(R.color.chart_background));
        mChart.setDrawGridBackground(false);
        mChart.setDrawBarShadow(false);
        mChart.setBorderColor(Color.WHITE);
        // Size comes from the screen dimensions held in AppHelper; for example, a 1920 by 1080
        // screen gives a chart 426 high and 756 wide.
        mChart.getLayoutParams().height = (int) (AppHelper.screenHeight / 4.5);
        mChart.getLayoutParams().width = (int) (AppHelper.screenWidth * 0.7);

        // The chart is display-only, with touch and legend off; allergen names appear only in the
        // list.
        mChart.setTouchEnabled(false);
        mChart.getLegend().setEnabled(false);
        mChart.setDrawingCacheEnabled(false);
        mChart.getAxisRight().setEnabled(false);
        mChart.setDescriptionColor(getResources().getColor(R.color.black));
        mChart.setNoDataText("Brak pylenia");

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, YAxis yAxis) {
                return (int) v + "";
            }
        });
        // Levels plot on a fixed 0 to 3 scale. With four forced labels and the integer formatter
        // above, the axis reads 0, 1, 2, 3.
        leftAxis.setAxisMaxValue(3.0f);
        leftAxis.setAxisMinValue(0.0f);
        leftAxis.setAxisLineColor(Color.WHITE);
        leftAxis.setAxisLineWidth(3);
        leftAxis.setLabelCount(4, true);
        leftAxis.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Open_Sans/OpenSans-Bold.ttf"));
        leftAxis.setTextColor(getResources().getColor(R.color.black));

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelsToSkip(0);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(false);
        xAxis.setAxisLineColor(Color.WHITE);
        xAxis.setAxisLineWidth(3);

        List<String> xVals = new ArrayList<String>();

         // One x label per bar that is not hidden. The label text is the item's index in
         // visibleItems, and labels are not drawn.
         for (int i = 0; i < visibleItems.size(); i++) {
             boolean displayInChart = true;
             for(int idToHide : hiddenAllergenIds){
                if(visibleItems.get(i).getAllergenId() == idToHide){
                    displayInChart = false;
                    break;
                }
            }
            if(displayInChart){
                xVals.add("" + (i));
            }
        }

        // Bars use the compact index count rather than i so they line up with xVals after hidden
        // items are skipped. For example, with items 0 to 2 and item 1 hidden, the bars sit at x 0
        // and 1 with labels 0 and 2.
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        int count = 0;
        for (int i = 0; i < visibleItems.size(); i++) {
            boolean displayInChart = true;
            for(int idToHide : hiddenAllergenIds){
                if(visibleItems.get(i).getAllergenId() == idToHide){
                    // The disabled flag set in this loop is what getChartColors reads.
                    visibleItems.get(i).setDisabled(true);
                    displayInChart = false;
                    break;
                }
            }
            if (displayInChart) {
                yVals1.add(new BarEntry(visibleItems.get(i).getAllergyLevel(), count));
                count++;
                visibleItems.get(i).setDisabled(false);
            } else {
                visibleItems.get(i).setDisabled(true);
            }
        }

        BarDataSet set1;
        set1 = new BarDataSet(yVals1, "");
        set1.setDrawValues(false);
        // Called after the loop above so it sees every item's disabled flag and returns one color
        // per bar, in bar order.
        List<Integer> tempColors = getChartColors();
        set1.setColors(tempColors);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);

        BarData data = new BarData(xVals, set1);

        // With six bars or fewer the spacing widens: 3 bars give (7-3)/7, about 57% space, and 6
        // bars about 14%. With seven or more, the data set keeps its default spacing.
        if (data.getXValCount() <= 6) {
            float space = (7 - data.getXValCount()) / 7f;
            set1.setBarSpacePercent(space * 100);
        }
        data.notifyDataChanged();
        mChart.setData(data);
        mChart.notifyDataSetChanged();
        // Bars grow from zero over one second.
        mChart.animateY(1000, Easing.EasingOption.EaseInOutQuart);
    }

    @Override
    public void onClick(View v) {
        // The buy button opens a full-screen dialog with a close button and a shop button. The
        // shop button logs a tracking event carrying the app id and opens a shopping search page
        // in a browser.
        if (v.getId() == R.id.where_to_buy_button) {
            final Dialog ceneoDialog = new Dialog(getActivity());
            ceneoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ceneoDialog.setContentView(R.layout.ceneo_dialog);
            ceneoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = ceneoDialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            // Copying the current attributes before setting width and height keeps the dialog
            // window's other settings.
            window.setAttributes(lp);

            ImageView dialogExitButton = (ImageView) ceneoDialog.findViewById(R.id.close_button);
            ImageView ceneoButton = (ImageView) ceneoDialog.findViewById(R.id.ceneo_button);
            ceneoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> params = new HashMap<String, String>();
                    String mobileAppId = AppPreferences.getInstance(getActivity()).getMobileAppId();
                    params.put("applicationId", mobileAppId);
                    Tracker.getInstance().trackEvent("/AllergenForecast/ceneo", "ceneo event", "ceneo event", params);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://www.ceneo.pl/Zdrowie;szukaj-claritine"));
                    startActivity(intent);

                }
            });

            dialogExitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ceneoDialog.dismiss();
                }
            });

            ceneoDialog.show();
            Tracker.getInstance().trackEvent("/AllergenForecast/where_to_buy", "where to buy", "where to buy", null);

        }

        // Each period button marks itself blue with white text and greys out the other two,
        // alongside setting selectedDecade.
        if (v.getId() == R.id.decade1) {
            selectedDecade = 1;
            mDecade1Img.setImageResource(R.drawable.decade_blue);
            mDecade1TV.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            mDecade3Img.setImageResource(R.drawable.decade_grey);
            mDecade3TV.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            mDecade2Img.setImageResource(R.drawable.decade_grey);
            mDecade2TV.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));

        } else if (v.getId() == R.id.decade2) {
            mDecade2Img.setImageResource(R.drawable.decade_blue);
            mDecade2TV.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            mDecade1Img.setImageResource(R.drawable.decade_grey);
            mDecade1TV.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            mDecade3Img.setImageResource(R.drawable.decade_grey);
            mDecade3TV.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));

            selectedDecade = 2;

        } else if (v.getId() == R.id.decade3) {
            mDecade3Img.setImageResource(R.drawable.decade_blue);
            mDecade3TV.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            mDecade1Img.setImageResource(R.drawable.decade_grey);
            mDecade1TV.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            mDecade2Img.setImageResource(R.drawable.decade_grey);
            mDecade2TV.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));

            selectedDecade = 3;
        }
        // Runs after any click this method receives, including the buy button, so hidden bars are
        // cleared and the chart and list are rebuilt each time.
        hiddenAllergenIds.clear();
        refreshChart();
        allergensList.setAdapter(new AllergenCalendarAdapter(getDisplayedAllergens(), getContext()));

    }

    /**
     * Label for the third period of selectedMonth, from day 21 to the month's last day; a 30-day
     * month gives "21 - 30".
     */
    private String getDecadeLabel() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // start from the first day so changing the month cannot roll over into the next one
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, selectedMonth);
        int maximum = calendar.getActualMaximum(Calendar.DATE);
        return 21 + " - " + maximum + "";
    }

    private List<CalendarItemDB> queryCalendarItems(int regionId, int decade, int month) {
        // Month is stored one-based, so selectedMonth 0 (January) matches mMonth 1; the period is
        // 1 to 3 as stored.
        return new Select().from(CalendarItemDB.class).where("regionId = ?", regionId).and("mDecade = ?", decade).and("mMonth = ?", month + 1).execute();
    }

    private List<CalendarItemDB> filterMyAllergens() {
        List<CalendarItemDB> myList = new ArrayList<CalendarItemDB>();
        // Keeps items whose allergen is among userAllergens and preserves visibleItems' order. The
        // break stops at the first match, so each item is added at most once.
        for (CalendarItemDB calendarItem : visibleItems) {
            for (UserAllergenDB userAllergenDB : userAllergens) {
                if (calendarItem.getAllergenId() == userAllergenDB.getAllergenId()) {
                    myList.add(calendarItem);
                    break;
                }
            }
        }
        return myList;
    }

    @OnClick({R.id.my_allergens, R.id.my_allergens_tick})
    public void onMyAllergensClick(View view) {
        // Highlights the my-allergens label and tick and dims the all-allergens pair.
        mMyAllergens.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        mMyAllergensTick.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        mAllAllergens.setTextColor(ContextCompat.getColor(getActivity(), R.color.not_chosen_allergens));
        mAllAllergensTick.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));
        showMyAllergens = true;
        allergensList.setAdapter(new AllergenCalendarAdapter(getDisplayedAllergens(), getContext()));
        // Hidden bars are reset whenever the filter changes.
        hiddenAllergenIds.clear();
        refreshChart();
    }

    @OnClick({R.id.all_allergens, R.id.all_allergens_tick})
    public void onAllAllergensClick(View view) {

        mAllAllergens.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        mAllAllergensTick.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        mMyAllergens.setTextColor(ContextCompat.getColor(getActivity(), R.color.not_chosen_allergens));
        mMyAllergensTick.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));
        // Turns the filter off so refreshChart keeps every item of the period. The chart is
        // refreshed before the list, so list colors follow the new visibleItems.
        showMyAllergens = false;
        hiddenAllergenIds.clear();
        refreshChart();
        allergensList.setAdapter(new AllergenCalendarAdapter(getDisplayedAllergens(), getContext()));
    }

    /**
     * Returns the list for the allergen adapter: the user's allergens in my-allergens mode,
     * otherwise all allergens, with present ones first in both cases.
     */
    private List<AllergenDB> getDisplayedAllergens() {
        if (showMyAllergens) {
            // The my-allergens list is built from userAllergens, so it may include allergens
            // missing from the full list; each takes the color its bar gets from the full list.
            List<AllergenDB> myAllergens = markPresentAllergens(toAllergenList(), true);
            for (AllergenDB allergen : markPresentAllergens(allergens, false)) {
                for (AllergenDB myAllergen : myAllergens) {
                    if (myAllergen.getAllergenId() == allergen.getAllergenId()) {
                        myAllergen.setChartColor(allergen.getChartColor());
                    }
                }
            }
            return myAllergens;
        }else{
            return  markPresentAllergens(allergens, false);
        }
    }

    private List<AllergenDB> toAllergenList() {
        List<AllergenDB> myAllergens = new ArrayList<AllergenDB>();
        // A null userAllergens yields an empty list.
        if(userAllergens != null) {
            for (UserAllergenDB userAllergenDB : userAllergens) {
                // Creates fresh AllergenDB objects from each user allergen, so flags and colors
                // set on them do not touch the shared allergens list.
                AllergenDB allergenDB = new AllergenDB(userAllergenDB);
                myAllergens.add(allergenDB);
            }
        }
        return myAllergens;
    }

    /**
     * Returns one color per enabled visible item, in visibleItems order, using the color
     * markPresentAllergens gives that allergen in the full list, recomputed for each item. Items
     * drawChart flagged disabled get no color, matching the skipped bars.
     */
    List<Integer> getChartColors() {
        List<Integer> colors = new ArrayList<Integer>();
        for (CalendarItemDB calendarItem : visibleItems) {
            for (AllergenDB allergen : markPresentAllergens(allergens, false)) {
                if(!calendarItem.isDisabled()) {
                    if (calendarItem.getAllergenId() == allergen.getAllergenId()) {
                        colors.add(allergen.getChartColor());
                        break;
                    }
                }
            }
        }
        return colors;
    }

    private String buildShareText() {
        List<String> allergies = new ArrayList<String>();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // The day is set to 1 before the month so the change cannot roll into the next month, as
        // in getDecadeLabel.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, selectedMonth);
        Date now = cal.getTime();

        // The month name comes from SimpleDateFormat in the device's default locale.
        String mailBody = "Kalendarz pylenia z miesiąca: \r\n" + new SimpleDateFormat("MMMM yyyy").format(now) + " " + "dekada " + selectedDecade + "\r\n\r\n";
        mailBody += "Pylą następujące alergeny:\r\n\r\n";
        // Lists every item in visibleItems, including ones hidden from the chart, with its name
        // and level.
        for (CalendarItemDB item : visibleItems) {
            mailBody += item.getName() + ", poziom pylenia : " + item.getAllergyLevel() + "\r\n\r\n";
        }
        mailBody += "\r\n\r\nPozdrawiamy \r\nClaritineAllergy";
        return mailBody;
    }
}
