/*
 * Retrofit GET to getForecast.php with key as a query parameter, returning the unparsed response
 * body.
 */
package pl.jalnenor.claritine.claritineallergy.api;

import com.squareup.okhttp.ResponseBody;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

public interface BayerForecastService {
   @GET("getForecast.php")
    Call<ResponseBody> getPollenForecasst(@Query("key") String key);
}
