/*
 * Lazily builds one Retrofit client for the push-message API and caches it in a static field
 * shared by all callers.
 */
package pl.jalnenor.claritine.claritineallergy.api;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class NotificationServiceProvider {
    private static NotificationService notificationService = null;

    public static NotificationService getNotificationService() {
        if(notificationService == null) {
            OkHttpClient httpClient = new OkHttpClient();
            httpClient.setReadTimeout(20000, TimeUnit.MILLISECONDS);
            httpClient.setConnectTimeout(20000, TimeUnit.MILLISECONDS);

            // Uses the notification.url system property as the base URL when set, with the same
            // 20-second timeouts as the forecast provider; once cached, later property changes are
            // ignored.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("notification.url", "https://api.pollen-app.example/"))
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            notificationService = retrofit.create(NotificationService.class);
        }

        return notificationService;
    }
}
