package pl.jalnenor.claritine.claritineallergy.api;

import pl.jalnenor.claritine.claritineallergy.api.model.openweather.DayWeatherResponse;
import pl.jalnenor.claritine.claritineallergy.api.model.openweather.WeatherResponse;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Weather endpoints, relative to the base URL set in WeatherApiClient: current weather by city id
 * or by coordinates, and the daily forecast for a number of days.
 */
public interface WeatherService {
    @GET("weather")
    Call<WeatherResponse> getWeatherByCityId(@Query("id") int id, @Query("units") String units, @Query("appid") String key);

    @GET("weather")
    Call<WeatherResponse> getWeatherByLocation(@Query("lon") double lon, @Query("lat") double lat, @Query("units") String units, @Query("appid") String key);

    @GET("forecast/daily")
    Call<DayWeatherResponse> getManyDaysWeatherById(@Query("id") int id, @Query("units") String units, @Query("appid") String key, @Query("cnt") int days);
}
