/*
 * Tests the pollen forecast start screen. Each test builds the main screen for a profile, waits
 * with Host.waitFor until the forecast adapter or the temperature text arrives, then changes the
 * city by autocomplete, by location or by editing the local city table, and checks the
 * concentrations, the temperature, the saved city id and the region dialog. The forecast list and
 * the weather arrive separately, so the helpers wait on each of them on its own. The last test
 * calls the city adapter's filter steps by reflection to run two filterings before either result
 * is published, as fast typing does.
 */
package pl.jalnenor.claritine.claritineallergy.forecast;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.bayer.bhc.Prognozapylenia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.activeandroid.query.Delete;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pl.jalnenor.claritine.claritineallergy.AppWithProfile;
import pl.jalnenor.claritine.claritineallergy.Host;
import pl.jalnenor.claritine.claritineallergy.api.model.bayer.Forecast;
import pl.jalnenor.claritine.claritineallergy.database.CityDB;
import pl.jalnenor.claritine.claritineallergy.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AllergenForecastTest {

    /**
     * Each row's item is a Forecast; -1 is the level the unknown-region test expects when a row
     * has none.
     */
    private static int concentration(ListView list, int i) {
        return ((Forecast) list.getAdapter().getItem(i)).getConcentration();
    }

    @Test
    public void startScreenShowsForecastForUsersAllergensWithWeatherDialogsAndLegend() throws Exception {
        MainActivity main = AppWithProfile.mainWith(5, "Leszczyna", 6, "Olcha");
        final ListView list = (ListView) main.findViewById(R.id.allergen_forecast_listview);
        final TextView temp = (TextView) main.findViewById(R.id.weather_temp);
        // The list adapter and the temperature load asynchronously and separately, so the wait
        // covers both before anything is read.
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && temp.getText().length() > 0));

        // Warszawa lies in region 1: Leszczyna 1, Olcha 3; 15.4 degrees rounds to 15.
        assertEquals(2, list.getAdapter().getCount());
        // rowText reads the allergen_name view of row 0, so the first row must be the allergen
        // with the lower id.
        assertEquals("Leszczyna", AppWithProfile.rowText(list, 0, R.id.allergen_name));
        assertEquals(1, concentration(list, 0));
        assertEquals(3, concentration(list, 1));
        assertEquals("15°C", temp.getText().toString());
        assertEquals("Warszawa", ((TextView) main.findViewById(R.id.city_autocomplete)).getText().toString());

        // Region description: the region name, period and text come from separate parts of the answer.
        main.findViewById(R.id.info_icon).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Polska centralna", ((TextView) info.findViewById(R.id.region_name)).getText().toString());
        // The description text has to contain the region name, so the check covers the separate
        // parts of the answer.
        assertTrue(((TextView) info.findViewById(R.id.forecast_description)).getText().toString().contains("Polska centralna"));
        // The period text starts with "(11 "; only that prefix is checked.
        assertTrue(((TextView) info.findViewById(R.id.forecast_period)).getText().toString().startsWith("(11 "));
        info.findViewById(R.id.close_button).performClick();

        // Legend: starts hidden; one tap shows it, the next hides it again.
        TextView toggle = (TextView) main.findViewById(R.id.show_hide_legend);
        View legend = main.findViewById(R.id.legend);
        assertEquals(View.GONE, legend.getVisibility());
        toggle.performClick();
        // Idling one second lets the show or hide animation finish before the visibility is read.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(main.getString(R.string.legend_hide), toggle.getText().toString());
        assertEquals(View.VISIBLE, legend.getVisibility());
        toggle.performClick();
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(main.getString(R.string.legend_show), toggle.getText().toString());
        assertEquals(View.GONE, legend.getVisibility());

        // Where to buy: the dialog's button opens the shop link.
        main.findViewById(R.id.where_to_buy_button).performClick();
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(buy.isShowing());
        buy.findViewById(R.id.ceneo_button).performClick();
        // getNextStartedActivity takes the intent that the button started; the app does not open a
        // browser here.
        Intent link = shadowOf(main).getNextStartedActivity();
        assertNotNull(link);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.ceneo.pl/Zdrowie;szukaj-claritine", link.getDataString());
    }

    /**
     * Waits only for an adapter to be set; it does not tell an old adapter from a new one, so
     * after a change of city the tests also wait for the temperature.
     */
    private static ListView loaded(MainActivity main) {
        final ListView list = (ListView) main.findViewById(R.id.allergen_forecast_listview);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null));
        return list;
    }

    /**
     * The text must match exactly, which shows that the weather for the new city, not the old one,
     * is displayed.
     */
    private static void waitForTemp(MainActivity main, String temp) {
        final TextView view = (TextView) main.findViewById(R.id.weather_temp);
        assertTrue(Host.waitFor(() -> temp.equals(view.getText().toString())));
    }

    @Test
    public void cityChosenByAutocompleteShowsItsRegionAndStaysSelectedAfterRestart() throws Exception {
        MainActivity main = AppWithProfile.mainWith(5, "Leszczyna", 6, "Olcha");
        loaded(main);
        // chooseCity types "kra" into the autocomplete and picks the match, Kraków.
        AppWithProfile.chooseCity(main, "kra");

        // Krakow is in region 2: Leszczyna 2, Olcha 4, rebuilt from the forecasts already loaded.
        ListView list = loaded(main);
        assertEquals("Kraków", ((TextView) main.findViewById(R.id.city_autocomplete)).getText().toString());
        assertEquals(2, concentration(list, 0));
        assertEquals(4, concentration(list, 1));
        waitForTemp(main, "17°C");
        // selectedCityId reads the stored selection, which the restart below must find.
        assertEquals(3094802, AppWithProfile.selectedCityId());

        main.findViewById(R.id.info_icon).performClick();
        assertEquals("Polska południowa", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.region_name)).getText().toString());

        // A new start reads the saved city.
        MainActivity again = AppWithProfile.startMain().get();
        ListView list2 = loaded(again);
        assertEquals("Kraków", ((TextView) again.findViewById(R.id.city_autocomplete)).getText().toString());
        assertEquals(2, concentration(list2, 0));
        waitForTemp(again, "17°C");
    }

    @Test
    public void locationPicksTheStoredCityItsParentOrTheDefault() throws Exception {
        MainActivity main = AppWithProfile.mainWith(5, "Leszczyna");
        loaded(main);

        // Gdansk: a stored top-level city in region 5.
        AppWithProfile.locate(main, 54.35, 18.65);
        waitForTemp(main, "19°C");
        assertEquals("Gdańsk", ((TextView) main.findViewById(R.id.city_autocomplete)).getText().toString());
        assertEquals(3099434, AppWithProfile.selectedCityId());
        assertEquals(5, concentration(loaded(main), 0));

        // Warsaw's coordinates give the child entry 756135, replaced by its parent.
        AppWithProfile.locate(main, 52.23, 21.01);
        waitForTemp(main, "15°C");
        // The saved id is the parent's, not the child entry's, while the shown temperature is that
        // of the parent city.
        assertEquals(6695624, AppWithProfile.selectedCityId());

        // A located city missing from the local table falls back to the default city.
        AppWithProfile.chooseCity(main, "kra");
        // Kraków is chosen first so that the fallback to Warszawa is a visible change; the deleted
        // row is the city these coordinates resolve to.
        new Delete().from(CityDB.class).where("cityId = ?", 3081368).execute();
        AppWithProfile.locate(main, 51.1, 17.03);
        waitForTemp(main, "15°C");
        assertEquals("Warszawa", ((TextView) main.findViewById(R.id.city_autocomplete)).getText().toString());
        assertEquals(6695624, AppWithProfile.selectedCityId());
    }

    @Test
    public void cityUnknownToTheServersGivesRowsWithoutLevelsAndKeepsTheTemperature() throws Exception {
        // A stored city in a region the forecast has no data for, and an id the weather server answers 404 to.
        new Gson().fromJson("{\"cityId\": 1, \"name\": \"Testowo\", \"regionId\": 9, \"calendarRegionId\": 1}", CityDB.class).save();
        MainActivity main = AppWithProfile.mainWith(5, "Leszczyna");
        loaded(main);
        waitForTemp(main, "15°C");

        AppWithProfile.chooseCity(main, "tes");
        ListView list = loaded(main);
        assertEquals(1, list.getAdapter().getCount());
        // A region without forecast data still gives one row per profile allergen, with -1 for
        // both the level and the trend.
        assertEquals(-1, concentration(list, 0));
        assertEquals(-1, ((Forecast) list.getAdapter().getItem(0)).getTrend());
        // Settling lets the weather reply for id 1 come back; the temperature of the previous city
        // stays.
        Host.settle();
        assertEquals("15°C", ((TextView) main.findViewById(R.id.weather_temp)).getText().toString());
        assertEquals(1, AppWithProfile.selectedCityId());

        main.findViewById(R.id.info_icon).performClick();
        // With no data for region 9 the region name is empty.
        assertEquals("", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.region_name)).getText().toString());
    }

    @Test
    public void startScreenTakesItsPagesAlongWhenReplaced() throws Exception {
        MainActivity main = AppWithProfile.mainWith(5, "Leszczyna");
        loaded(main);
        AllergenForecastFragment first = AppWithProfile.fragment(main, AllergenForecastFragment.class);

        AppWithProfile.open(main, R.id.nav_weather_forecast);
        // Opening another screen removes the start screen's fragment; coming back creates a new
        // one, which loads its list again.
        assertFalse(first.isAdded());
        AppWithProfile.open(main, R.id.nav_forecast_pollen);
        assertEquals(1, loaded(main).getAdapter().getCount());
        assertNotSame(first, AppWithProfile.fragment(main, AllergenForecastFragment.class));
    }

    @Test
    public void quickTypingKeepsTheCitiesOfTheLastTextThatMatched() throws Exception {
        List<CityDB> cities = new ArrayList<>();
        for (String name : new String[]{"Kraków", "Krosno", "Gdańsk"}) {
            cities.add(new Gson().fromJson("{\"name\": \"" + name + "\"}", CityDB.class));
        }
        // The adapter is built on three unsaved cities with names only; no activity is needed.
        CityAdapter adapter = new CityAdapter(RuntimeEnvironment.getApplication(), R.id.lbl_name, cities);

        // Typing "kr" then "krx" (no city) quickly: the worker filters both before the screen shows the first result.
        Filter filter = adapter.getFilter();
        // performFiltering and publishResults are protected in Filter, so reflection is used to
        // call them in the order a background filter and the UI thread can produce.
        Object kr = ReflectionHelpers.callInstanceMethod(filter, "performFiltering", ClassParameter.from(CharSequence.class, "kr"));
        Object krx = ReflectionHelpers.callInstanceMethod(filter, "performFiltering", ClassParameter.from(CharSequence.class, "krx"));
        ReflectionHelpers.callInstanceMethod(filter, "publishResults", ClassParameter.from(CharSequence.class, "kr"), ClassParameter.from(kr.getClass(), kr));
        ReflectionHelpers.callInstanceMethod(filter, "publishResults", ClassParameter.from(CharSequence.class, "krx"), ClassParameter.from(krx.getClass(), krx));
        // Kraków and Krosno match "kr"; the empty result for "krx" published after it does not
        // replace them.
        assertEquals(2, adapter.getCount());
    }
}
