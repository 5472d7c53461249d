/*
 * Shows current weather and a multi-day forecast for one city, and lets the user change that city
 * by picking it from a list or by locating the device. onCreateView reads the selected city from
 * the data manager and starts loading the city list in the background. onResume then requests
 * current weather and the forecast for that city, so onCreateView must run first. Picking a city
 * or receiving a location answer sets pendingCity, saveSelectedCity persists it and makes it
 * currentCity, and both requests run again. Network answers update views only while the fragment
 * is added, and onDestroyView cancels the calls, the city task and location updates.
 */
package pl.jalnenor.claritine.claritineallergy.forecast2;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.bayer.bhc.Prognozapylenia.R;
import com.c.a.tracking.Tracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.jalnenor.claritine.claritineallergy.forecast.CityAdapter;
import pl.jalnenor.claritine.claritineallergy.api.WeatherApiClient;
import pl.jalnenor.claritine.claritineallergy.api.model.dto.WeatherForecastItem;
import pl.jalnenor.claritine.claritineallergy.api.model.openweather.DayList;
import pl.jalnenor.claritine.claritineallergy.api.model.openweather.DayWeatherResponse;
import pl.jalnenor.claritine.claritineallergy.api.model.openweather.WeatherResponse;
import pl.jalnenor.claritine.claritineallergy.database.CityDB;
import pl.jalnenor.claritine.claritineallergy.location.LocationCallback;
import pl.jalnenor.claritine.claritineallergy.location.LocationProvider;
import pl.jalnenor.claritine.claritineallergy.manager.AllergyDataManager;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class WeatherFragment extends Fragment implements LocationCallback{

    private TextView temperatureView;
    private ImageView weatherImage;
    private LinearLayout backgroundLayout;
    private AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
    private AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
    private List<WeatherForecastItem> forecastItems;
    private ListView forecastList;

    private List<CityDB> cities;
    private LoadCitiesTask citiesTask;
    /**
     * The city whose weather is shown and whose row is stored as selected; it is replaced only
     * when saveSelectedCity completes its transaction.
     */
    private CityDB currentCity;
    /**
     * Candidate city, set by the list click or the location answer just before saveSelectedCity is
     * called.
     */
    private CityDB pendingCity;
    Call<WeatherResponse> currentWeatherCall;
    private Call<DayWeatherResponse> forecastCall;
    private Call<WeatherResponse> locationCall;

    private AutoCompleteTextView cityAutoComplete;
    private ImageView updateButton;

    private LocationProvider locationProvider;

    /**
     * Fallback city id, used when the location answer is empty or matches no stored row; a CityDB
     * row with this cityId is expected to exist.
     */
    public static int DEFAULT_CITY_ID = 6695624;

     @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so both panels refresh each time for the city set in
        // onCreateView or by the latest selection.
        loadCurrentWeather(currentCity.getCityId());
        loadForecast(currentCity.getCityId());
    }

    public WeatherFragment() { /* do nothing */ }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed for onPrepareOptionsMenu below to be called for this fragment.
        setHasOptionsMenu(true);
        // The title lives in the hosting activity's toolbar, so the activity must provide
        // R.id.toolbar containing R.id.toolbar_title.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView text = (TextView) toolbar.findViewById(R.id.toolbar_title);

        text.setText(R.string.weather_forecast);


        Tracker.getInstance().trackScreen("Prognoza pogody", "Prognoza pogody", "Prognoza pogody", null, null);

        View fragmentView = inflater.inflate(R.layout.fragment_weather_forecast, container, false);
        forecastList = (ListView)fragmentView.findViewById(R.id.weather_forecast_listview);

        locationProvider = new LocationProvider(getActivity(), this);
        updateButton = (ImageView) fragmentView.findViewById(R.id.navigation_update);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays unclickable until onLocationReceived re-enables it, so repeated
                // taps do not start overlapping location requests.
                locationProvider.startLocationUpdates();
                updateButton.setClickable(false);
            }
        });

        final AllergyDataManager dataManager = AllergyDataManager.getInstance(getActivity());
        dataManager.getUser();
        // Both onResume and the autocomplete text below read this city, so it must be non-null
        // here.
        currentCity = dataManager.getSelectedCity();

        temperatureView = (TextView) fragmentView.findViewById(R.id.weather_temp);

        // Both fades last 300 ms; setFillAfter keeps the final alpha after the animation ends
        // instead of snapping back.
        fadeIn.setDuration(300);
        fadeIn.setFillAfter(true);
        fadeOut.setDuration(300);
        fadeOut.setFillAfter(true);

        weatherImage = (ImageView) fragmentView.findViewById(R.id.weather_image);


        backgroundLayout = (LinearLayout) fragmentView.findViewById(R.id.weather_background);

        // Day-name pattern, e.g. "poniedziałek, 05 maja". The formatted text is passed through
        // WordUtils.capitalize before display.
        SimpleDateFormat format = new SimpleDateFormat("EEEE, dd MMMM");
        format.format(new Date());
        ((TextView)fragmentView.findViewById(R.id.current_day)).setText(org.apache.commons.lang3.text.WordUtils.capitalize(format.format(new Date())));



        cityAutoComplete = (AutoCompleteTextView) fragmentView.findViewById(R.id.city_autocomplete);
        cityAutoComplete.setText(currentCity.getName());
        // Cities are read from the database off the main thread; the adapter and the click
        // handling are attached only when the task finishes.
        citiesTask = new LoadCitiesTask();
        citiesTask.execute();


        return fragmentView;
    }

    /**
     * Asks for 6 days in metric units. Each call replaces forecastCall, so onDestroyView cancels
     * only the latest request, and an older one still in flight is stopped by the isAdded check in
     * its callback.
     */
    private void loadForecast(int cityId) {
        forecastCall = WeatherApiClient.getWeatherService().getManyDaysWeatherById(cityId, "metric", "YOUR_OPENWEATHER_API_KEY", 6);

        forecastCall.enqueue(new Callback<DayWeatherResponse>() {
            @Override
            public void onResponse(Response<DayWeatherResponse> response, Retrofit retrofit) {
                // An answer already queued when the view was destroyed still arrives, as cancel
                // does not withdraw it; without an activity there is nothing to show it in.
                if (!isAdded()) return;

                // Each answer gets a fresh list and a fresh adapter, so rows never mix results
                // from two cities.
                forecastItems = new ArrayList<>();
                SimpleDateFormat format = new SimpleDateFormat("EEEE");

                if (response.body() != null) {
                    // Starting at index 1 drops the first entry: with the 6 days requested,
                    // indices 1 to 5 give five rows, and a list with zero or one entry gives an
                    // empty adapter.
                    for(int i = 1; i < response.body().list.size(); i++) {
                        DayList day = response.body().list.get(i);
                        // dt holds seconds since the epoch, and multiplying by 1000L gives
                        // milliseconds as a long, so the product cannot overflow int. "EEEE" gives
                        // the full weekday name in the default locale, then capitalized, and the
                        // daily maximum is rounded, e.g. 17.5 becomes "18°C". Only the first
                        // weather condition's icon is used.
                        forecastItems.add(new WeatherForecastItem(org.apache.commons.lang3.text.WordUtils.capitalize(format.format(new Date(day.dt * 1000L))), Math.round(day.temp.max) + "\u00B0C", day.weather.get(0).icon));
                    }

                    Log.d("forecast", forecastItems.toString());
                    forecastList.setAdapter(new ForecastAdapter(forecastItems, getContext()));
                } else {
                    Log.e("forecast", "1 no data!!!!!!!!!!!!");
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Fills the temperature, the large icon and the screen background from one current-weather
     * answer for the given city id.
     */
    private void loadCurrentWeather(int cityId) {
        currentWeatherCall = WeatherApiClient.getWeatherService().getWeatherByCityId(cityId, "metric", "YOUR_OPENWEATHER_API_KEY");
        currentWeatherCall.enqueue(new Callback<WeatherResponse>() {
            @Override
            public void onResponse(retrofit.Response<WeatherResponse> response, Retrofit retrofit) {
                // Skipped once the screen is gone, as in loadForecast.
                if (!isAdded()) return;
                if(response.body() != null) {
                    temperatureView.startAnimation(fadeIn);
                    // Math.round on a double rounds halves toward positive infinity, so 21.5 shows
                    // "22°C" and -0.5 shows "0°C".
                    temperatureView.setText(Math.round(response.body().main.getTemp()) + "\u00B0C");
                    temperatureView.startAnimation(fadeIn);

                    Log.d("ikonka: ", response.body().weather.get(0).icon);

                    // Icon code c selects drawable "w_c" for the image and "w_c_bg" for the
                    // background. getIdentifier yields 0 when a name is absent, so both variants
                    // must exist for each code.
                    int id = getResources().getIdentifier("w_" + response.body().weather.get(0).icon, "drawable", getActivity().getPackageName());
                    weatherImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), id));
                    weatherImage.startAnimation(fadeIn);

                    int bgid = getResources().getIdentifier("w_" + response.body().weather.get(0).icon + "_bg", "drawable", getActivity().getPackageName());
                    backgroundLayout.setBackground(ContextCompat.getDrawable(getActivity(), bgid));

                } else {
                    Log.e("forecast", "2 no data!!!!!!!!!!!!");
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Expects both currentCity and pendingCity to be set. Clearing the old flag and setting the
     * new one happen in one transaction, so the two changes are committed together or not at all.
     * currentCity switches only after both saves succeed; if either throws, the transaction ends
     * unmarked and is rolled back, and currentCity stays. When both refer to the same row, the
     * flag ends true because the set runs last.
     */
    private void saveSelectedCity() {
        ActiveAndroid.beginTransaction();
        try {
            currentCity.setSelected(false);
            currentCity.save();

            pendingCity.setSelected(true);
            pendingCity.save();

            ActiveAndroid.setTransactionSuccessful();
            currentCity = pendingCity;
        }
        catch(Exception ex) { //TODO logi
            ex.printStackTrace();
        }
        finally {
            // Runs on both paths and commits only if setTransactionSuccessful was reached.
            ActiveAndroid.endTransaction();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the action_mood item on this screen; the menu the activity builds must contain
        // that item.
        MenuItem moodItem = menu.findItem(R.id.action_mood);
        moodItem.setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // An answer that still arrives after cancel is ignored by the isAdded checks in the
        // callbacks.
        if(forecastCall != null) {
            forecastCall.cancel();
            forecastCall = null;
        }

        if(currentWeatherCall != null) {
            currentWeatherCall.cancel();
            currentWeatherCall = null;
        }

        if(locationCall != null) {
            locationCall.cancel();
            locationCall = null;
        }

        // cancel(true) may interrupt the background query, and a cancelled AsyncTask skips
        // onPostExecute, so no adapter is set on a destroyed view.
        if(citiesTask != null) {
            citiesTask.cancel(true);
            citiesTask = null;
        }

        // Stops further location updates once the view is gone.
        if(locationProvider != null) {
            locationProvider.stopLocationUpdates();
            locationProvider = null;
        }
    }

    /**
     * Loads only top-level cities, the rows whose parentId is NULL. doInBackground writes the
     * shared cities field, and onPostExecute reads it on the main thread, with AsyncTask making
     * the background write visible there.
     */
    private class LoadCitiesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            cities = new Select().from(CityDB.class).where("parentId IS NULL").execute();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            cityAutoComplete.setAdapter(new CityAdapter(getActivity(), R.id.lbl_name, cities));
            cityAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Hides the soft keyboard once a city is chosen.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(cityAutoComplete.getWindowToken(), 0);
                    Log.i("tag", cities.get(position).getCityId()+ "");
                    // The clicked position is used as an index into cities.
                    pendingCity = cities.get(position);
                    saveSelectedCity();
                    pendingCity.getRegionId();
                    loadCurrentWeather(pendingCity.getCityId());
                    loadForecast(pendingCity.getCityId());
                }
            });
        }
    }

    /**
     * Called by LocationProvider with a device fix. It re-enables the update button and asks for
     * current weather at that point, passing longitude before latitude; the answer is then mapped
     * to a stored city, which becomes the selected city.
     */
    @Override
    public void onLocationReceived(Location location) {
        updateButton.setClickable(true);
        locationCall = WeatherApiClient.getWeatherService().getWeatherByLocation(location.getLongitude(), location.getLatitude(), "metric", "YOUR_OPENWEATHER_API_KEY");
        locationCall.enqueue(new Callback<WeatherResponse>() {
            @Override
            public void onResponse(Response<WeatherResponse> response, Retrofit retrofit) {
                // Skipped once the screen is gone, as in loadForecast.
                if (!isAdded()) return;
                if (response.body() != null) {
                    Log.d("located city ", response.body().name + " id: " + response.body().id);
                    // Resolves the located id. A matching row that has a parentId is replaced by
                    // its parent: located id X whose row has parentId P selects row P, which keeps
                    // the choice among the top-level cities the list offers. No match, or an empty
                    // answer, selects the DEFAULT_CITY_ID row.
                    pendingCity = new Select().from(CityDB.class).where("cityId = ?", response.body().id).executeSingle();
                    if (pendingCity == null) {
                        pendingCity = new Select().from(CityDB.class).where("cityId = ?", DEFAULT_CITY_ID).executeSingle();
                    } else if (pendingCity.getParentId() != null) {
                        pendingCity = new Select().from(CityDB.class).where("cityId = ?", pendingCity.getParentId()).executeSingle();
                    }
                } else {
                    pendingCity = new Select().from(CityDB.class).where("cityId = ?", DEFAULT_CITY_ID).executeSingle();
                }
                cityAutoComplete.setText(pendingCity.getName());
                // Setting text on an AutoCompleteTextView can trigger filtering and open the
                // drop-down, so it is closed right after.
                cityAutoComplete.dismissDropDown();
                saveSelectedCity();
                pendingCity.getRegionId();
                loadCurrentWeather(pendingCity.getCityId());
                loadForecast(pendingCity.getCityId());
            }


            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
            }
        });
    }
}
