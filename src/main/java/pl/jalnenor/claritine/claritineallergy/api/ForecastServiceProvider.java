/*
 * Lazily builds one Retrofit forecast client and caches it in a static field, so every caller
 * shares it.
 */
package pl.jalnenor.claritine.claritineallergy.api;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class ForecastServiceProvider {

    private static BayerForecastService forecastService = null;

    public static BayerForecastService getForecastService() {
        if (forecastService == null) {
            OkHttpClient httpClient = new OkHttpClient();
            // Both timeouts are 20 seconds; a slower read or connect fails the call.
            httpClient.setReadTimeout(20000, TimeUnit.MILLISECONDS);
            httpClient.setConnectTimeout(20000, TimeUnit.MILLISECONDS);

            // The base URL comes from the forecast.url system property when it is set; because the
            // client is cached, changing the property after the first call has no effect.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("forecast.url", "https://www.pollen-app.example/pl/prognoza-dla-alergikow/"))
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            forecastService = retrofit.create(BayerForecastService.class);
        }

        return forecastService;
    }
}
