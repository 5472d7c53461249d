/*
 * Tests the weather screen reached from the navigation. shown waits until the header shows the
 * current temperature and the list's first day shows the expected maximum, so the header and the
 * list both belong to the city in question. Changing the city by name or by location must reload
 * both parts, save the city and carry it over to the pollen start screen. The last test checks
 * that a location answer arriving while the screen is removed leaves the saved city as it was.
 */
package pl.jalnenor.claritine.claritineallergy.forecast2;

import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.bayer.bhc.Prognozapylenia.R;

import org.apache.commons.lang3.text.WordUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

import pl.jalnenor.claritine.claritineallergy.AppWithProfile;
import pl.jalnenor.claritine.claritineallergy.Host;
import pl.jalnenor.claritine.claritineallergy.api.model.dto.WeatherForecastItem;
import pl.jalnenor.claritine.claritineallergy.main.MainActivity;
import pl.jalnenor.claritine.claritineallergy.manager.AllergyDataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WeatherForecastTest {

    /** Waits until the header shows the temperature and the list holds the days after today, then returns the list. */
    private static ListView shown(MainActivity main, String temp, String firstDayMax) {
        final TextView header = (TextView) main.findViewById(R.id.weather_temp);
        final ListView list = (ListView) main.findViewById(R.id.weather_forecast_listview);
        // Waiting on the header and the first row together avoids reading a list that still holds
        // the previous city's days.
        assertTrue(Host.waitFor(() -> temp.equals(header.getText().toString()) && list.getAdapter() != null
                && firstDayMax.equals(((WeatherForecastItem) list.getAdapter().getItem(0)).getTemperature())));
        return list;
    }

    @Test
    public void weatherScreenShowsCurrentWeatherAndNextDaysForTheCity() throws Exception {
        MainActivity main = AppWithProfile.mainWith(5, "Leszczyna");
        AppWithProfile.open(main, R.id.nav_weather_forecast);
        assertNotNull(AppWithProfile.fragment(main, WeatherFragment.class));

        // Warszawa: 15.4 now; six days asked, today is in the header, the list starts tomorrow (16.8).
        ListView list = shown(main, "15°C", "17°C");
        // Six days are asked for and today goes to the header, so five rows remain.
        assertEquals(5, list.getAdapter().getCount());
        WeatherForecastItem tomorrow = (WeatherForecastItem) list.getAdapter().getItem(0);
        // The stand-in dates day i at noon UTC, i days from today.
        long tomorrowNoon = (System.currentTimeMillis() / 1000 / 86400 * 86400 + 43200 + 86400) * 1000L;
        // The weekday is formatted in the default locale and capitalised with WordUtils, and it
        // must equal the row's day text.
        assertEquals(WordUtils.capitalize(new SimpleDateFormat("EEEE").format(new Date(tomorrowNoon))), tomorrow.getDay());
        assertEquals("03d", tomorrow.getWeatherIcon());
        assertEquals("Warszawa", ((TextView) main.findViewById(R.id.city_autocomplete)).getText().toString());
    }

    @Test
    public void cityChangeByNameAndByLocationReloadsBothPartsAndIsSaved() throws Exception {
        MainActivity main = AppWithProfile.mainWith(5, "Leszczyna");
        AppWithProfile.open(main, R.id.nav_weather_forecast);
        shown(main, "15°C", "17°C");

        AppWithProfile.chooseCity(main, "łó");
        // Łódź shows 16°C now and the same 17°C on the first day as Warszawa, so both values are
        // checked.
        shown(main, "16°C", "17°C");
        assertEquals("Łódź", ((TextView) main.findViewById(R.id.city_autocomplete)).getText().toString());
        assertEquals(3093133, AppWithProfile.selectedCityId());

        AppWithProfile.locate(main, 54.35, 18.65);
        // For Gdańsk both the current and the first day's temperatures are 19°C.
        shown(main, "19°C", "19°C");
        assertEquals("Gdańsk", ((TextView) main.findViewById(R.id.city_autocomplete)).getText().toString());
        assertEquals(3099434, AppWithProfile.selectedCityId());

        // The pollen start screen follows the city chosen here.
        AppWithProfile.open(main, R.id.nav_forecast_pollen);
        // The start screen reloads asynchronously, so it waits for the city text instead of
        // reading it at once.
        assertTrue(Host.waitFor(() -> "Gdańsk".equals(((TextView) main.findViewById(R.id.city_autocomplete)).getText().toString())));
    }

    @Test
    public void answersArrivingAsTheUserLeavesLeaveTheScreenAndTheCityAlone() throws Exception {
        AppWithProfile.fresh();
        AppWithProfile.saveUser("Ala", true, 5, "Leszczyna");
        // The controller is kept so that the activity can be paused and resumed below.
        ActivityController<MainActivity> controller = AppWithProfile.startMain();
        MainActivity main = controller.get();
        AppWithProfile.open(main, R.id.nav_weather_forecast);
        shown(main, "15°C", "17°C");
        WeatherFragment weather = AppWithProfile.fragment(main, WeatherFragment.class);

        // Back in the app the screen asks for the weather again, the device reports Gdansk, and
        // the user leaves the screen as the answers arrive.
        controller.pause().resume();
        Location gdansk = new Location(LocationManager.GPS_PROVIDER);
        gdansk.setLatitude(54.35);
        gdansk.setLongitude(18.65);
        // onLocationReceived is called directly with the position a device would report.
        weather.onLocationReceived(gdansk);
        // The half-second sleep lets the requests for the new location start before the fragment
        // goes.
        Thread.sleep(500);
        main.getSupportFragmentManager().beginTransaction().remove(weather).commit();
        // executePendingTransactions removes the fragment at once, before the answers are settled.
        main.getSupportFragmentManager().executePendingTransactions();
        Host.settle();
        // The saved city is still the start city's id, the one AllergenForecastTest expects for
        // Warszawa.
        assertEquals(6695624, AllergyDataManager.getInstance(main).getSelectedCity().getCityId());
    }
}
