/*
 * Declares the Retrofit calls of the push-message API: fetching a message or poll by id, sending a
 * poll answer, and registering or updating this app's data. Every call carries the token in the
 * Authorization header, and the two reads also send mobileApplicationId as a query parameter.
 */
package pl.jalnenor.claritine.claritineallergy.api;

import com.squareup.okhttp.Response;

import pl.jalnenor.claritine.claritineallergy.api.model.dto.NotificationAppData;
import pl.jalnenor.claritine.claritineallergy.api.model.dto.NotificationAppDataWithId;
import pl.jalnenor.claritine.claritineallergy.api.model.dto.poll.NotificationMessage;
import pl.jalnenor.claritine.claritineallergy.api.model.dto.poll.Poll;
import pl.jalnenor.claritine.claritineallergy.api.model.dto.poll.PollResponse;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface NotificationService {
    @GET("claritine-push/api/v004/message/{messageId}")
    Call<NotificationMessage> getMessage(@Header("Authorization") String token, @Path("messageId") String messageId, @Query("mobileApplicationId") String mobileApplicationId);

    @GET("claritine-push/api/v004/poll/{pollId}")
    Call<Poll> getPoll(@Header("Authorization") String token, @Path("pollId") String pollId, @Query("mobileApplicationId") String mobileApplicationId);

    /**
     * Write calls are typed with OkHttp's Response rather than a parsed body.
     */
    @POST("claritine-push/api/v004/poll")
    Call<Response> postPoll(@Header("Authorization") String token, @Body PollResponse pollResponse);

    @POST("claritine-push/api/v004/mobile-application")
    Call<Response> postData(@Header("Authorization") String token, @Body NotificationAppData notificationAppData);

    /**
     * PUT to the same path as postData, with a body type that also carries an id.
     */
    @PUT("claritine-push/api/v004/mobile-application")
    Call<Response> putData(@Header("Authorization") String token, @Body NotificationAppDataWithId notificationAppData);
}
