/*
 * Tests the pollen calendar screen under Robolectric. openCalendar builds the main screen for a
 * profile holding the given allergens, opens the calendar from the navigation and stores the
 * activity and fragment in the fields that every other helper reads, so it has to run first in
 * each test. The tests then drive the month spinner, the decade buttons, the "all allergens"
 * switch and the tick on each allergen row, and count bars through the fragment's chart colours.
 * Each spinner change or click idles the main looper for 100 ms so that the posted chart and list
 * updates have run before the asserts read them.
 */
package pl.jalnenor.claritine.claritineallergy.calendar;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bayer.bhc.Prognozapylenia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import pl.jalnenor.claritine.claritineallergy.database.AllergenDB;
import pl.jalnenor.claritine.claritineallergy.AppWithProfile;
import pl.jalnenor.claritine.claritineallergy.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PollenCalendarTest {

    private MainActivity main;
    private CalendarFragment calendar;

    /**
     * The arguments go straight to AppWithProfile.mainWith as id and name pairs, e.g. (5,
     * "Leszczyna", 8, "Brzoza"); an empty call gives a profile with no allergens.
     */
    private void openCalendar(Object... allergens) throws Exception {
        main = AppWithProfile.mainWith(allergens);
        AppWithProfile.open(main, R.id.nav_pollen_calendar);
        calendar = AppWithProfile.fragment(main, CalendarFragment.class);
    }

    /**
     * The month is a zero-based spinner position: 2 is March, and 9 and 10 are the months whose
     * third decades end on the 31st and the 30th.
     */
    private void pickMonth(int month) {
        ((Spinner) main.findViewById(R.id.calendar_spinner)).setSelection(month);
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The view is found on the activity at the time of the click, so the id must be on the current
     * screen, not only in a dialog.
     */
    private void click(int id) {
        main.findViewById(id).performClick();
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The number of bars on the chart (one colour each). */
    private int bars() {
        // When the chart is hidden the count is 0 whatever the colour list holds, so a month with
        // no rows reads as zero bars.
        return main.findViewById(R.id.chart1).getVisibility() == View.VISIBLE ? calendar.getChartColors().size() : 0;
    }

    private ListView allergenList() {
        return (ListView) main.findViewById(R.id.calendar_allergens);
    }

    @Test
    public void calendarChartsTheRegionsLevelsPerMonthAndDecade() throws Exception {
        openCalendar(5, "Leszczyna", 8, "Brzoza");
        pickMonth(2);
        // March, first decade, my allergens: only Leszczyna (3) pollinates.
        assertEquals(1, bars());
        assertEquals(View.GONE, main.findViewById(R.id.no_pollen).getVisibility());
        // The list keeps both profile allergens; the one with data for this decade comes first,
        // and Brzoza is still listed although it has no bar.
        assertEquals("Leszczyna", ((AllergenDB) allergenList().getAdapter().getItem(0)).getName());
        assertEquals(2, allergenList().getAdapter().getCount());

        click(R.id.all_allergens);
        // All allergens: Leszczyna and Olcha, listed first, then the rest.
        assertEquals(2, bars());
        // 17 rows is the whole allergen table, the same count the cross-allergen chooser shows.
        assertEquals(17, allergenList().getAdapter().getCount());
        assertEquals("Olcha", ((AllergenDB) allergenList().getAdapter().getItem(1)).getName());
        // isPresentInCalendar divides the rows that have a bar from the rest, so row 2 is the
        // first one without data.
        assertTrue(((AllergenDB) allergenList().getAdapter().getItem(1)).isPresentInCalendar());
        assertTrue(!((AllergenDB) allergenList().getAdapter().getItem(2)).isPresentInCalendar());

        // Changing the decade keeps both the chosen month and the all-allergens mode, so both bars
        // stay.
        click(R.id.decade3);
        assertEquals("21 - 31", ((TextView) main.findViewById(R.id.decade3_tv)).getText().toString());
        assertEquals(2, bars());

        // A month with no rows shows the no-pollen text instead of the chart.
        pickMonth(9);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_pollen).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.chart1).getVisibility());
        assertEquals("21 - 31", ((TextView) main.findViewById(R.id.decade3_tv)).getText().toString());
        pickMonth(10);
        // The third decade's label follows the month's length, so this month ends it at 30.
        assertEquals("21 - 30", ((TextView) main.findViewById(R.id.decade3_tv)).getText().toString());

        // Where to buy: the dialog's button opens the shop link.
        click(R.id.where_to_buy_button);
        // getLatestDialog gives the last dialog shown, so it is read straight after the click that
        // opens it.
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(buy.isShowing());
        buy.findViewById(R.id.ceneo_button).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.ceneo.pl/Zdrowie;szukaj-claritine", link.getDataString());
    }

    @Test
    public void untickingAnAllergenHidesItsBarUntilTickedAgainOrTheViewChanges() throws Exception {
        openCalendar(5, "Leszczyna", 6, "Olcha");
        pickMonth(2);
        assertEquals(2, bars());

        ListView list = allergenList();
        // getView with a null convertView builds a new row, but its tick and click listener still
        // act on the adapter's shared state.
        View olcha = list.getAdapter().getView(1, null, list);
        TextView tick = (TextView) olcha.findViewById(R.id.allergen_tick);
        assertEquals("\u2713", tick.getText().toString());

        // Each tap on the status area toggles the allergen's bar; the row's tick text follows it.
        olcha.findViewById(R.id.allergen_chart_status).performClick();
        assertEquals("", tick.getText().toString());
        assertEquals(1, bars());

        olcha.findViewById(R.id.allergen_chart_status).performClick();
        assertEquals(2, bars());

        // Hidden bars are forgotten when the decade changes.
        olcha.findViewById(R.id.allergen_chart_status).performClick();
        assertEquals(1, bars());
        // The decade change rebuilds the chart from the data and drops the hidden set, so Olcha's
        // bar is back.
        click(R.id.decade2);
        assertEquals(2, bars());
    }

    @Test
    public void untickedAllergenStaysUntickedWhenItsRowIsDrawnAgain() throws Exception {
        openCalendar(5, "Leszczyna", 6, "Olcha");
        pickMonth(2);
        ListView list = allergenList();
        // Unticking through one row view must be remembered by the adapter, since the row asserted
        // next is a different view object.
        list.getAdapter().getView(1, null, list).findViewById(R.id.allergen_chart_status).performClick();
        assertEquals(1, bars());

        // Scrolling draws the row again: it keeps no tick, and a tap ticks it and shows the bar.
        View again = list.getAdapter().getView(1, null, list);
        assertEquals("", ((TextView) again.findViewById(R.id.allergen_tick)).getText().toString());
        again.findViewById(R.id.allergen_chart_status).performClick();
        assertEquals(2, bars());
    }

    @Test
    public void myAllergensListColoursMatchTheirBars() throws Exception {
        // Stored out of name order; the bars follow names: Leszczyna, then Olcha.
        openCalendar(6, "Olcha", 5, "Leszczyna");
        pickMonth(2);
        assertEquals(2, bars());
        for (int i = 0; i < 2; i++) {
            AllergenDB row = (AllergenDB) allergenList().getAdapter().getItem(i);
            // The bar index comes from name order rather than list position, so the check holds
            // whichever row each allergen ends up in.
            int bar = "Leszczyna".equals(row.getName()) ? 0 : 1;
            // The list row's colour must be the chart colour at the same index as its bar.
            assertEquals(calendar.getChartColors().get(bar).intValue(), row.getChartColor());
        }
    }

    @Test
    public void myAllergensShowsEverythingForAUserWithNoAllergens() throws Exception {
        // With no allergens in the profile the chart still shows every allergen that pollinates in
        // March (2 bars), while the list stays empty.
        openCalendar();
        pickMonth(2);
        assertEquals(2, bars());
        assertEquals(0, allergenList().getAdapter().getCount());

        // An allergen missing from the calendar offers only an info dialog.
        click(R.id.all_allergens);
        ListView list = allergenList();
        // Position 2 in the all-allergens list is the first allergen without calendar data, as the
        // first test asserts.
        View absent = list.getAdapter().getView(2, null, list);
        assertEquals("\u2217", ((TextView) absent.findViewById(R.id.allergen_tick)).getText().toString());
        absent.findViewById(R.id.allergen_chart_status).performClick();
        // The bar count is unchanged: the tap only opens a dialog.
        assertEquals(2, bars());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
