package pl.jalnenor.claritine.claritineallergy.location;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.bayer.bhc.Prognozapylenia.R;

import de.greenrobot.event.EventBus;

import java.util.List;

import pl.jalnenor.claritine.claritineallergy.api.WeatherApiClient;
import pl.jalnenor.claritine.claritineallergy.api.model.openweather.WeatherResponse;
import pl.jalnenor.claritine.claritineallergy.database.CityDB;
import pl.jalnenor.claritine.claritineallergy.events.LocationAcceptedEvent;
import pl.jalnenor.claritine.claritineallergy.events.ShowCityPageEvent;
import pl.jalnenor.claritine.claritineallergy.forecast.CityAdapter;
import pl.jalnenor.claritine.claritineallergy.manager.AllergyDataManager;
import pl.jalnenor.claritine.claritineallergy.preferences.AppPreferences;
import pl.jalnenor.claritine.claritineallergy.tools.CustomViewPager;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Page 3 of the profile pager. The city field starts with the selected (or default) city; a yes
 * to the GPS question (LocationAcceptedEvent) locates the device and puts the located city there,
 * the toolbar skip (ShowCityPageEvent) drops the location search and opens the city list. Forward
 * marks the city as selected, records that the first run is done and moves to the welcome page.
 */
public class LocationFragment extends Fragment implements LocationCallback {

    /**
     * City used when nothing is selected, or the located city is not stored.
     */
    public static int defaultCityId = 6695624;

    private AutoCompleteTextView cityInput;
    private ProgressBar progressBar;
    private LocationProvider locationProvider;
    private CityLoadTask cityLoadTask;
    private List<CityDB> cities;
    /**
     * City flagged selected when the page opened; its flag is cleared when another city is saved.
     */
    private CityDB currentCity;
    /**
     * City that forward saves; the current one until the user picks or locates another.
     */
    private CityDB selectedCity;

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

    public void onEvent(LocationAcceptedEvent event) {
        progressBar.setVisibility(View.VISIBLE);
        locationProvider.startLocationUpdates();
    }

    public void onEvent(ShowCityPageEvent event) {
        locationProvider.stopLocationUpdates();
        progressBar.setVisibility(View.GONE);
        cityInput.requestFocus();
        // The list can only open once CityLoadTask has given the field its adapter.
        if (cityInput.getAdapter() != null) {
            cityInput.showDropDown();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_location, container, false);

        locationProvider = new LocationProvider(getActivity(), this);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        cityInput = (AutoCompleteTextView) root.findViewById(R.id.city_autocomplete);

        currentCity = AllergyDataManager.getInstance(getActivity()).getSelectedCity();
        selectedCity = currentCity;
        cityInput.setText(currentCity.getName());

        cityLoadTask = new CityLoadTask();
        cityLoadTask.execute();

        root.findViewById(R.id.forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelectedCity();
                AppPreferences.getInstance(getActivity()).setAppInited(true);
                ((CustomViewPager) getActivity().findViewById(R.id.pager)).moveToPage(4, true);
            }
        });

        return root;
    }

    /**
     * Asks the weather service which city the location is in and maps it to a stored top-level
     * city, as the forecast screens do; unknown cities and empty answers give the default city.
     */
    @Override
    public void onLocationReceived(Location location) {
        WeatherApiClient.getWeatherService().getWeatherByLocation(location.getLongitude(), location.getLatitude(), "metric", "YOUR_OPENWEATHERMAP_API_KEY").enqueue(new Callback<WeatherResponse>() {
            @Override
            public void onResponse(Response<WeatherResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    Log.d("located city ", response.body().name + " id: " + response.body().id);
                    selectedCity = new Select().from(CityDB.class).where("cityId = ?", response.body().id).executeSingle();
                    if (selectedCity == null) {
                        selectedCity = new Select().from(CityDB.class).where("cityId = ?", defaultCityId).executeSingle();
                    } else if (selectedCity.getParentId() != null) {
                        selectedCity = new Select().from(CityDB.class).where("cityId = ?", selectedCity.getParentId()).executeSingle();
                    }
                } else {
                    selectedCity = new Select().from(CityDB.class).where("cityId = ?", defaultCityId).executeSingle();
                }
                progressBar.setVisibility(View.GONE);
                cityInput.setText(selectedCity.getName());
                cityInput.dismissDropDown();
            }

            @Override
            public void onFailure(Throwable t) {
                progressBar.setVisibility(View.GONE);
                t.printStackTrace();
            }
        });
    }

    /**
     * Moves the selected flag from currentCity to selectedCity in one transaction, so a failure
     * keeps neither change.
     */
    private void saveSelectedCity() {
        ActiveAndroid.beginTransaction();
        try {
            currentCity.setSelected(false);
            currentCity.save();
            selectedCity.setSelected(true);
            selectedCity.save();
            currentCity = selectedCity;
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cityLoadTask != null) {
            cityLoadTask.cancel(true);
            cityLoadTask = null;
        }
        locationProvider.stopLocationUpdates();
    }

    /**
     * Loads the top-level cities off the main thread, then gives them to the city field.
     */
    private class CityLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            cities = new Select().from(CityDB.class).where("parentId IS NULL").execute();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            cityInput.setAdapter(new CityAdapter(getActivity(), R.id.lbl_name, cities));
            cityInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(cityInput.getWindowToken(), 0);
                    selectedCity = cities.get(position);
                }
            });
        }
    }
}
