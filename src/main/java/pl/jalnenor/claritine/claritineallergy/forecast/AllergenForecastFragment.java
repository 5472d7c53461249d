/*
 * Shows a pollen forecast screen: the user's allergens with concentration and trend for the
 * selected city's region, the current weather for that city, a foldable legend, a city picker and
 * a button that picks the city from the device location. onCreateView binds the views, reads the
 * user and the selected city and starts CityLoadTask to fill the city autocomplete; onResume then
 * fetches weather by city id and the pollen data, whose callback merges the parts into
 * pollenResponse and builds the region description and the per-user list. Choosing a city, by hand
 * or by location, goes through saveSelectedCity, which moves the selected flag and currentCity,
 * then reruns describeRegion and loadWeather and rebuilds the list from the cached forecasts
 * without a new pollen request. Between onStart and onStop the fragment receives
 * ProfileChangedEvent to refresh the header and the forecast, and onDestroyView cancels the
 * pending requests, the city task and the location updates.
 */
package pl.jalnenor.claritine.claritineallergy.forecast;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.bayer.bhc.Prognozapylenia.R;
import com.c.a.tracking.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.ResponseBody;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.jalnenor.claritine.claritineallergy.api.ForecastServiceProvider;
import pl.jalnenor.claritine.claritineallergy.api.WeatherApiClient;
import pl.jalnenor.claritine.claritineallergy.api.model.bayer.Description;
import pl.jalnenor.claritine.claritineallergy.api.model.bayer.Forecast;
import pl.jalnenor.claritine.claritineallergy.api.model.bayer.PollenResponse;
import pl.jalnenor.claritine.claritineallergy.api.model.bayer.Region;
import pl.jalnenor.claritine.claritineallergy.api.model.dto.WeatherDescription;
import pl.jalnenor.claritine.claritineallergy.api.model.openweather.WeatherResponse;
import pl.jalnenor.claritine.claritineallergy.events.ProfileChangedEvent;
import pl.jalnenor.claritine.claritineallergy.database.CityDB;
import pl.jalnenor.claritine.claritineallergy.database.UserAllergenDB;
import pl.jalnenor.claritine.claritineallergy.database.UserDB;
import pl.jalnenor.claritine.claritineallergy.location.LocationCallback;
import pl.jalnenor.claritine.claritineallergy.location.LocationProvider;
import pl.jalnenor.claritine.claritineallergy.main.MainActivity;
import pl.jalnenor.claritine.claritineallergy.manager.AllergyDataManager;
import pl.jalnenor.claritine.claritineallergy.preferences.AppPreferences;
import pl.jalnenor.claritine.claritineallergy.tools.AppHelper;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class AllergenForecastFragment extends Fragment implements View.OnClickListener, LocationCallback {

    private ListView forecastListView;
    private RelativeLayout whereToBuyButton;
    /**
     * Kept in a field so onDestroyView can cancel it; each loadPollenForecast call replaces it
     * with a new call.
     */
    Call<ResponseBody> pollenCall;
    Call<WeatherResponse> weatherCall;
    /**
     * Merged result of the last pollen response. describeRegion reads it, and while it is null
     * describeRegion returns a description with nothing set.
     */
    private PollenResponse pollenResponse;
    private TextView userName;
    private CircleImageView userPhoto;
    private LinearLayout legendParent;
    private LinearLayout legend;
    private TextView showHideLegend;
    /**
     * Starts true, and true means the next tap on the label plays showAnimation; each tap flips
     * it.
     */
    private boolean legendVisible = true;
    private Animation showAnimation;
    private Animation hideAnimation;

    private TextView weatherTemp;
    private ImageView weatherImage;
    private ImageView weatherBackground;
    private TextView currentDay;

    private ImageView updateButton;

    /**
     * Forecasts for all regions from the last pollen response. City changes rebuild the list from
     * this cache, so before the first response they see an empty list.
     */
    private List<Forecast> forecasts = new ArrayList<>();
    /**
     * The city stored as selected in the database; saveSelectedCity replaces it with selectedCity
     * after a successful save.
     */
    private CityDB currentCity;
    private AutoCompleteTextView cityInput;

    private CityLoadTask cityLoadTask;
    /**
     * Top-level cities loaded by CityLoadTask; autocomplete item positions are used to index this
     * list directly.
     */
    private List<CityDB> cities;
    /**
     * Candidate city picked from the autocomplete or from the location lookup; saveSelectedCity
     * persists it and makes it currentCity.
     */
    private CityDB selectedCity;
    /**
     * Filled by describeRegion; the info dialog opens only once this is non-null.
     */
    private WeatherDescription regionDescription;
    /**
     * Both fades get a 300 ms duration and fillAfter in onCreateView before any weather response
     * can use them.
     */
    private AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
    private AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
    private ImageView infoIcon;
    /**
     * Set once in onCreateView. onEvent works on a freshly read local user instead, so onResume
     * and the city handlers keep using the user read at creation.
     */
    private UserDB user;

    private LocationProvider locationHelper;
    /**
     * City id used when the location lookup returns no body or an id that has no matching CityDB
     * row.
     */
    public static int defaultCityId = 6695624;

    @Override
    public void onStart() {
        super.onStart();
        // Registering only while started means ProfileChangedEvent reaches onEvent only between
        // onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop so registration stays paired with the register call in
        // onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus delivers events to this method by its onEvent name and its ProfileChangedEvent
     * parameter type. It reads the user again, refreshes the name and photo in the header and
     * reloads the pollen list for that user.
     */
    public void onEvent(ProfileChangedEvent profileChangedEvent) {

        UserDB user = AllergyDataManager.getInstance(getActivity()).getUser();

        userName.setText(user.getName());
        if(user.getImageUrl()!=null) {
            // The stored photo is decoded scaled to small_user_photo_size in both dimensions; with
            // no image path the default user_photo drawable is shown.
            userPhoto.setImageBitmap(AppHelper.decodeSampledBitmap(user.getImageUrl(), (int) getResources().getDimension(R.dimen.small_user_photo_size), (int) getResources().getDimension(R.dimen.small_user_photo_size)));
        } else {
            userPhoto.setImageDrawable(getResources().getDrawable(R.drawable.user_photo));
        }

        loadPollenForecast(user);

    }


    @Override
    public void onResume() {
        // Runs after onCreateView and on every return to the screen, so weather and pollen are
        // fetched again each time; it depends on currentCity and user set in onCreateView.
        super.onResume();

        loadWeather(currentCity.getCityId());
        loadPollenForecast(user);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Needed so onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_allergy_forecast, container, false);

        Tracker.getInstance().trackScreen("Prognoza pylenia", "Prognoza pylenia","Prognoza pylenia",null,null);
        // This fragment is passed as the LocationCallback, so a location fix arrives in
        // onLocationReceived.
        locationHelper = new LocationProvider(getActivity(),this);


        forecastListView = (ListView) rootView.findViewById(R.id.allergen_forecast_listview);
        infoIcon = (ImageView) rootView.findViewById(R.id.info_icon);
        infoIcon.setOnClickListener(this);
        whereToBuyButton = (RelativeLayout) rootView.findViewById(R.id.where_to_buy_button);
        whereToBuyButton.setOnClickListener(this);
        AllergyDataManager dataManager = AllergyDataManager.getInstance(getActivity());
        user = dataManager.getUser();
        userName = (TextView) rootView.findViewById(R.id.user_name);
        userName.setText(user.getName());
        // Called before legend and showHideLegend are bound; this is fine because the animation
        // listeners read those fields only when an animation runs.
        setupLegendAnimations();
        legend = (LinearLayout) rootView.findViewById(R.id.legend);
        legendParent = (LinearLayout) rootView.findViewById(R.id.legend_parent);
        showHideLegend = (TextView) rootView.findViewById(R.id.show_hide_legend);
        showHideLegend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When legendVisible is true the show animation runs on both the legend and its
                // parent and the flag turns false; otherwise the hide animation runs and the flag
                // turns true again.
                if(legendVisible) {
                    legend.startAnimation(showAnimation);
                    legendParent.startAnimation(showAnimation);
                    legendVisible = false;
                } else {
                    legendParent.startAnimation(hideAnimation);
                    legend.startAnimation(hideAnimation);
                    legendVisible = true;
                }
            }
        });

        userPhoto = (CircleImageView) rootView.findViewById(R.id.user_photo);
        if(user.getImageUrl()!=null) {
            userPhoto.setImageBitmap(AppHelper.decodeSampledBitmap(user.getImageUrl(), (int) getResources().getDimension(R.dimen.small_user_photo_size), (int) getResources().getDimension(R.dimen.small_user_photo_size)));
        } else {
            userPhoto.setImageDrawable(getResources().getDrawable(R.drawable.user_photo));
        }

        updateButton = (ImageView) rootView.findViewById(R.id.navigation_update);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays unclickable until onLocationReceived makes it clickable again,
                // so repeated taps do not start more location requests.
                locationHelper.startLocationUpdates();
                updateButton.setClickable(false);
            }
        });



        // Read here because the autocomplete text below and the weather and pollen requests in
        // onResume all need currentCity.
        currentCity = dataManager.getSelectedCity();


        weatherTemp = (TextView) rootView.findViewById(R.id.weather_temp);
        fadeIn.setDuration(300);
        fadeIn.setFillAfter(true);
        fadeOut.setDuration(300);
        fadeOut.setFillAfter(true);
        weatherImage = (ImageView) rootView.findViewById(R.id.weather_image);
        weatherBackground = (ImageView) rootView.findViewById(R.id.weather_backround);
        SimpleDateFormat currentDateFormat = new SimpleDateFormat("EEEE, dd MMMM");
        String dateString = currentDateFormat.format(new Date());
        currentDay = (TextView) rootView.findViewById(R.id.current_day);
        cityInput = (AutoCompleteTextView) rootView.findViewById(R.id.city_autocomplete);

        cityInput.setText(currentCity.getName());
        // Loads the cities off the main thread and attaches the autocomplete adapter when the load
        // finishes.
        cityLoadTask = new CityLoadTask();
        cityLoadTask.execute(new Void[0]);





        return rootView;
    }


    /**
     * Fetches the pollen data as a raw body and parses it with Gson here instead of through a
     * converter, because the body is a JSON array of partial responses.
     */
    private void loadPollenForecast(final UserDB user) {
        pollenCall = ForecastServiceProvider.getForecastService().getPollenForecasst("FaPl15");
        pollenCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(final Response<ResponseBody> response, Retrofit retrofit) {
                // The callback can arrive after the fragment has been detached; returning early
                // avoids touching views, resources and the context then.
                if (!isAdded()) {
                    return;
                }
                try {
                    String jsonString = response.body().string();
                    // Fields that are final, transient or static are skipped when Gson maps the
                    // JSON onto the model classes.
                    Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).serializeNulls().create();
                    // The TypeToken subclass keeps the generic ArrayList<PollenResponse> type,
                    // which erasure would otherwise lose.
                    Type listType = new TypeToken<ArrayList<PollenResponse>>() {
                    }.getType();

                    // The service returns the data split into several parts; merge them into one response.
                    ArrayList<PollenResponse> responseParts = gson.fromJson(jsonString, listType);
                    pollenResponse = new PollenResponse();
                    // Each part fills at most one list of the merged response, the first non-empty
                    // one in the order forecasts, allergens, regions, descriptions, and a later
                    // part with the same kind overwrites an earlier one. For example, parts
                    // [forecasts], [regions], [descriptions] give one response with all three,
                    // while a part holding both forecasts and regions adds only its forecasts.
                    for (PollenResponse part : responseParts) {
                        if (part.getForecasts() != null && part.getForecasts().size() > 0) {
                            pollenResponse.setForecasts(part.getForecasts());
                            continue;
                        }
                        if (part.getAllergens() != null && part.getAllergens().size() > 0) {
                            pollenResponse.setAllergens(part.getAllergens());
                            continue;
                        }
                        if (part.getRegions() != null && part.getRegions().size() > 0) {
                            pollenResponse.setRegions(part.getRegions());
                            continue;
                        }
                        if (part.getDescriptions() != null && part.getDescriptions().size() > 0) {
                            pollenResponse.setDescriptions(part.getDescriptions());
                            continue;
                        }
                    }




                    // Must run after pollenResponse is assigned; besides building the dialog text
                    // it also writes the forecast period into the currentDay header.
                    regionDescription = describeRegion(currentCity.getRegionId());


                    forecasts = pollenResponse.getForecasts();
                    // Reduces the forecasts of all regions to one row per user allergen for the
                    // current city's region.
                    final List<Forecast> userForecasts = buildUserForecasts(forecasts, user, currentCity.getRegionId());
                    forecastListView.setAdapter(new AllergenForecastAdapter(userForecasts, getContext()));
                    // A tapped row's allergen id chooses the screen code passed to
                    // MainActivity.openScreen. Several ids share a code, ids 11, 12, 13 and 22 all
                    // open "5.2", and an id with no case does nothing.
                    forecastListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                            Forecast selectedForecast = userForecasts.get(position);
                            switch ((int) selectedForecast.getId()) {
                                case 10:
                                    ((MainActivity) getActivity()).openScreen("5.2.6");
                                    break;
                                case 11:
                                    ((MainActivity) getActivity()).openScreen("5.2");
                                    break;
                                case 12:
                                    ((MainActivity) getActivity()).openScreen("5.2");
                                    break;
                                case 13:
                                    ((MainActivity) getActivity()).openScreen("5.2");
                                    break;
                                case 14:
                                    ((MainActivity) getActivity()).openScreen("5.2.4");
                                    break;
                                case 7:
                                    ((MainActivity) getActivity()).openScreen("5.2.3");
                                    break;
                                case 8:
                                    ((MainActivity) getActivity()).openScreen("5.2.5");
                                    break;
                                case 19:
                                    ((MainActivity) getActivity()).openScreen("5.2.12");
                                    break;
                                case 17:
                                    ((MainActivity) getActivity()).openScreen("5.2.13");
                                    break;
                                case 27:
                                    ((MainActivity) getActivity()).openScreen("5.2.7");
                                    break;
                                case 26:
                                    ((MainActivity) getActivity()).openScreen("5.2.9");
                                    break;
                                case 5:
                                    ((MainActivity) getActivity()).openScreen("5.2.1");
                                    break;
                                case 6:
                                    ((MainActivity) getActivity()).openScreen("5.2.2");
                                    break;
                                case 15:
                                    ((MainActivity) getActivity()).openScreen("5.2.10");
                                    break;
                                case 9:
                                    ((MainActivity) getActivity()).openScreen("5.2.8");
                                    break;
                                case 23:
                                    ((MainActivity) getActivity()).openScreen("5.2.17");
                                    break;
                                case 25:
                                    ((MainActivity) getActivity()).openScreen("5.2.18");
                                    break;
                                case 24:
                                    ((MainActivity) getActivity()).openScreen("5.2.18");
                                    break;
                                case 16:
                                    ((MainActivity) getActivity()).openScreen("5.2.11");
                                    break;
                                case 18:
                                    ((MainActivity) getActivity()).openScreen("5.2.14");
                                    break;
                                case 21:
                                    ((MainActivity) getActivity()).openScreen("5.2.16");
                                    break;
                                case 22:
                                    ((MainActivity) getActivity()).openScreen("5.2");
                                    break;
                                case 20:
                                    ((MainActivity) getActivity()).openScreen("5.2.15");
                                    break;

                            }

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A network failure is only logged; there is no retry and the screen keeps what it
                // showed before.
                t.printStackTrace();
            }
        });

    }



    /**
     * Requests the current weather for a city id in metric units and animates the temperature,
     * icon and background into place.
     */
    private void loadWeather(int cityId) {

        weatherCall = WeatherApiClient.getWeatherService().getWeatherByCityId(cityId, "metric","YOUR_OPENWEATHERMAP_API_KEY");
        weatherCall.enqueue(new Callback<WeatherResponse>() {
            @Override
            public void onResponse(Response<WeatherResponse> response, Retrofit retrofit) {
                if (!isAdded()) return;
                // The fade starts even when the body is null, so the old temperature fades in
                // again without new text.
                weatherTemp.startAnimation(fadeIn);

                if (response.body() != null) {
                    // The temperature is rounded to the nearest whole degree, so 21.6 shows as
                    // "22°C".
                    weatherTemp.setText(Math.round(response.body().main.getTemp()) + "°C");
                    weatherTemp.startAnimation(fadeIn);
                    // The icon is looked up by name from the first weather entry: an icon value
                    // "abc" resolves the drawable "w_abc", and the background below resolves
                    // "w_abc_bg".
                    int drawableId = getResources().getIdentifier("w_" + response.body().weather.get(0).icon, "drawable", getActivity().getPackageName());


                    weatherImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), drawableId));
                    weatherImage.startAnimation(fadeIn);
                    int bgId = getResources().getIdentifier("w_" + response.body().weather.get(0).icon + "_bg", "drawable", getActivity().getPackageName());
                    weatherBackground.setImageDrawable(ContextCompat.getDrawable(getActivity(), bgId));
                }

            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
            }
        });

    }



    /**
     * Moves the selected flag from currentCity to selectedCity inside one ActiveAndroid
     * transaction. If a save throws, the transaction is not marked successful, endTransaction
     * rolls back the database writes and currentCity is not reassigned, although the in-memory
     * setSelected calls already made stay on the objects. selectedCity must be non-null.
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


    /**
     * Builds the text for the info dialog for one region from the cached pollenResponse. The
     * period comes from the first forecast of that region, the name from the last matching region
     * and the description from the last matching description.
     */
    WeatherDescription describeRegion(int regionId) {

        SimpleDateFormat startDateFormat = new SimpleDateFormat("dd MMMM");
        SimpleDateFormat endDateFormat = new SimpleDateFormat("dd MMMM yyyy");
        // The service sends dates as yyyy-MM-dd; the start is shown as day and month and the end
        // adds the year, with month names in the device's default locale.
        SimpleDateFormat fromService = new SimpleDateFormat("yyyy-MM-dd");
        WeatherDescription weatherDescription = new WeatherDescription();

        if (pollenResponse != null) {
            if (pollenResponse.getForecasts() != null && pollenResponse.getForecasts().size() > 0) {

                for (Forecast forecast : pollenResponse.getForecasts()) {
                    if (forecast.getRegion() == regionId) {
                        String startDate = "";
                        String endDate = "";
                        try {
                            startDate = startDateFormat.format(fromService.parse(forecast.getStartDate()));
                            endDate = endDateFormat.format(fromService.parse(forecast.getEndDate()));

                        } catch (ParseException e) {
                            // A failed parse leaves the date strings empty; if the start date
                            // fails the end date is not tried, so the period becomes "( - )".
                            e.printStackTrace();
                        }
                        weatherDescription.setForecastPeriod("(" + startDate + " - " + endDate + ")");
                        // The period without parentheses also goes into the header under the
                        // weather.
                        currentDay.setText(startDate + " - " + endDate);
                        break;
                    }
                }
            }
            if (pollenResponse.getRegions() != null && pollenResponse.getRegions().size() > 0) {
                for (Region region : pollenResponse.getRegions()) {
                    if (region.getRegionId() == regionId) {
                        weatherDescription.setRegionName(region.getName());
                    }
                }
            }
            if (pollenResponse.getDescriptions() != null && pollenResponse.getDescriptions().size() > 0) {
                for (Description description : pollenResponse.getDescriptions()) {
                    // Descriptions carry the region as a string, so the numeric id is compared as
                    // text, for example region 3 against "3".
                    if (description.getRegion().equals(regionId + "")) {
                        weatherDescription.setDescription(description.getDescription());
                    }
                }
            }
        }

        return weatherDescription;
    }


    /**
     * Returns one Forecast per user allergen, in the user's order, named and identified from the
     * allergen. Each row takes trend and concentration from the first forecast with the same
     * allergen id and the given region. For example, with allergens A and B and a forecast only
     * for A in region 2, a call for region 2 fills A and leaves B with the two -1 values given to
     * the constructor. A user with no allergen list gets an empty list.
     */
    private List<Forecast> buildUserForecasts(List<Forecast> forecasts, UserDB user, int regionId) {
        List<Forecast> userForecasts = new ArrayList<>();

        if (user.getUserAllergens() != null) {
            for (UserAllergenDB allergen : user.getUserAllergens()) {
                Forecast newForecast = new Forecast(allergen.getAllergenId(), allergen.getAllergenName(), -1, -1);
                userForecasts.add(newForecast);
                for (Forecast forecast : forecasts) {
                    if (allergen.getAllergenId() == forecast.getAllergen() && forecast.getRegion() == regionId) {
                        newForecast.setTrend(forecast.getTrend());
                        newForecast.setConcentration(forecast.getConcentration());
                        break;
                    }
                }
            }
        }
        return userForecasts;
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Makes the action_mood item visible while this fragment is shown, when the menu contains
        // that item.
        if (menu.findItem(R.id.action_mood) != null) {
            menu.findItem(R.id.action_mood).setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles taps on the where-to-buy button and, in the else branch, on the info icon; these are
     * the two views that register this listener.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.where_to_buy_button) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.ceneo_dialog);
            // A transparent window background together with MATCH_PARENT width and height lets the
            // dialog layout cover the whole screen.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            WindowManager.LayoutParams WMLP = new WindowManager.LayoutParams();

            Window window = dialog.getWindow();
            // The window's current attributes are copied first so only width and height change.
            WMLP.copyFrom(window.getAttributes());
            WMLP.width = WindowManager.LayoutParams.MATCH_PARENT;
            WMLP.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(WMLP);

            ImageView closeButton = (ImageView) dialog.findViewById(R.id.close_button);
            ImageView ceneoButton = (ImageView) dialog.findViewById(R.id.ceneo_button);
            ceneoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> properties = new HashMap<>();
                    // The tracking event carries the stored mobile app id before the shop search
                    // page is opened in an external app through ACTION_VIEW.
                    properties.put("applicationId", AppPreferences.getInstance(getActivity()).getMobileAppId());
                    Tracker.getInstance().trackEvent("/AllergenForecast/ceneo", "ceneo event", "ceneo event", properties);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://www.ceneo.pl/Zdrowie;szukaj-claritine"));
                    startActivity(intent);
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();

            // Recorded when the dialog opens, separately from the event for the shop button inside
            // it.
            Tracker.getInstance().trackEvent("/AllergenForecast/where_to_buy", "where to buy", "where to buy", null);

        } else {

            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.weather_description_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            WindowManager.LayoutParams WMLP = new WindowManager.LayoutParams();

            Window window = dialog.getWindow();
            WMLP.copyFrom(window.getAttributes());
            WMLP.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Unlike the where-to-buy dialog, this one is full width but only as tall as its
            // content.
            WMLP.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(WMLP);

            ImageView closeButton = (ImageView) dialog.findViewById(R.id.close_button);
            TextView regionName = (TextView) dialog.findViewById(R.id.region_name);
            TextView forecastPeriod = (TextView) dialog.findViewById(R.id.forecast_period);
            TextView description = (TextView) dialog.findViewById(R.id.forecast_description);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Before the first pollen response or city change regionDescription is null, and a tap
            // on the info icon shows nothing.
            if (regionDescription != null) {
                regionName.setText(regionDescription.getRegionName());
                forecastPeriod.setText(regionDescription.getForecastPeriod());
                description.setText(regionDescription.getDescription());
                dialog.show();
            }
        }

    }

    @Override
    public void onDestroyView() {
        // Cancels the pending requests, the city task and the location updates, and clears each
        // reference so none of them outlives the view.
        super.onDestroyView();
        if (pollenCall != null) {
            pollenCall.cancel();
            pollenCall = null;
        }

        if (weatherCall != null) {
            weatherCall.cancel();
            weatherCall = null;
        }

        if (cityLoadTask != null) {
            // Passing true may interrupt the background query; a cancelled AsyncTask skips
            // onPostExecute, so the adapter is not attached to a destroyed view.
            cityLoadTask.cancel(true);
            cityLoadTask = null;
        }

        if(locationHelper!=null) {
            locationHelper.stopLocationUpdates();
            locationHelper = null;
        }
    }

    /**
     * Receives a location fix, asks the weather service for the city at those coordinates and
     * turns the returned city id into a stored CityDB row, then applies it as the selected city.
     */
    @Override
    public void onLocationReceived(Location location) {
        // Made clickable again here, before the lookup, so a failed lookup still leaves the button
        // usable.
        updateButton.setClickable(true);

        WeatherApiClient.getWeatherService().getWeatherByLocation(location.getLongitude(), location.getLatitude(), "metric", "YOUR_OPENWEATHERMAP_API_KEY").enqueue(new Callback<WeatherResponse>() {
            @Override
            public void onResponse(Response<WeatherResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    Log.d("located city ", response.body().name + " id: " + response.body().id);
                    selectedCity = new Select().from(CityDB.class).where("cityId = ?", response.body().id).executeSingle();
                    // A city unknown to the database falls back to defaultCityId; a known city
                    // with a parentId is replaced by its parent, because the autocomplete lists
                    // only cities without a parent.
                    if (selectedCity == null) {
                        selectedCity = new Select().from(CityDB.class).where("cityId = ?", defaultCityId).executeSingle();
                    } else if (selectedCity.getParentId() != null) {
                        selectedCity = new Select().from(CityDB.class).where("cityId = ?", selectedCity.getParentId()).executeSingle();
                    }

                } else {
                    selectedCity = new Select().from(CityDB.class).where("cityId = ?", defaultCityId).executeSingle();
                }


                // saveSelectedCity makes currentCity the located city, so the name set on the
                // input below is the new one.
                saveSelectedCity();
                cityInput.setText(currentCity.getName());
                // Setting text on an AutoCompleteTextView can filter and open the suggestion list,
                // so it is closed right away.
                cityInput.dismissDropDown();
                int regionId = selectedCity.getRegionId();

                regionDescription = describeRegion(regionId);
                loadWeather(selectedCity.getCityId());
                // The list is rebuilt from the cached forecasts for the new region without a new
                // pollen request; the getContext check skips this when the fragment is no longer
                // attached.
                if (getContext() != null)
                    forecastListView.setAdapter(new AllergenForecastAdapter(buildUserForecasts(forecasts, user, currentCity.getRegionId()), getContext()));

            }

            @Override
            public void onFailure(Throwable t) {
                // A failed lookup is only logged and the selected city stays unchanged.
                t.printStackTrace();
            }
        });
    }


    /**
     * Raw AsyncTask whose doInBackground and onPostExecute forward to typed helpers; the query
     * runs on a background thread and the adapter is attached on the main thread.
     */
    private class CityLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return loadCities((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showCities((Void) result);
        }

        protected Void loadCities(Void... params) {
            // Only cities with no parentId are offered, which is why located child cities are
            // mapped to their parent.
            cities = new Select().from(CityDB.class).where("parentId IS NULL").execute();
            return null;
        }

        protected void showCities(Void result) {
            cityInput.setAdapter(new CityAdapter(getActivity(), R.id.lbl_name, cities));
            cityInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // Hides the soft keyboard once a city is picked from the suggestions.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(cityInput.getWindowToken(), 0);

                    Log.i("tag", "" + cities.get(position).getCityId());
                    // Applies the picked city the same way as onLocationReceived: persist,
                    // describe the region, load weather and rebuild the list from cached
                    // forecasts.
                    selectedCity = cities.get(position);
                    saveSelectedCity();
                    int regionId = selectedCity.getRegionId();

                    regionDescription = describeRegion(regionId);
                    loadWeather(selectedCity.getCityId());
                    forecastListView.setAdapter(new AllergenForecastAdapter(buildUserForecasts(forecasts, user, currentCity.getRegionId()), getContext()));
                }
            });
        }
    }

    /**
     * Loads the legend animations. The show animation makes the legend visible as it starts, and
     * the hide animation hides it only when it ends, so the legend stays on screen while it
     * animates out; the label text changes at the end of each.
     */
    private void setupLegendAnimations() {

        showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.view_show);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                legend.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showHideLegend.setText(R.string.legend_hide);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.view_hide);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                legend.setVisibility(View.GONE);
                showHideLegend.setText(R.string.legend_show);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
