/*
 * Builds the Retrofit client for the weather endpoints on the first call and returns that same
 * service on every later call. The base URL comes from the weather.url system property when it is
 * set.
 */
package pl.jalnenor.claritine.claritineallergy.api;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

/**
 * Lazily builds one shared weather service, with read and connect timeouts of 20 seconds each,
 * like the forecast and notification providers.
 */
public class WeatherApiClient {

    private static WeatherService weatherService = null;

    public static WeatherService getWeatherService() {
        if (weatherService == null) {
            OkHttpClient httpClient = new OkHttpClient();
            httpClient.setReadTimeout(20000, TimeUnit.MILLISECONDS);
            httpClient.setConnectTimeout(20000, TimeUnit.MILLISECONDS);

            // Gson turns each JSON response body into the model class named as the Call type of
            // the matching WeatherService method.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("weather.url", "http://api.openweathermap.org/data/2.5/"))
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            weatherService = retrofit.create(WeatherService.class);
        }

        return weatherService;
    }
}
