/*
 * Turns each incoming GCM message into a system notification. onMessageReceived logs the sender
 * and message text and hands the whole bundle to sendNotification. That method builds a
 * SplashActivity intent from the bundle's ids, posts EventBus events for any screen, poll or
 * message id, and shows a notification with the payload's title and body. If the bundle has an
 * appUpdate value, tapping the notification opens a store page instead, but the events are still
 * posted.
 */
package pl.jalnenor.claritine.claritineallergy.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bayer.bhc.Prognozapylenia.R;
import com.google.android.gms.gcm.GcmListenerService;

import de.greenrobot.event.EventBus;

import java.util.Date;

import pl.jalnenor.claritine.claritineallergy.events.MessageEvent;
import pl.jalnenor.claritine.claritineallergy.events.PollEvent;
import pl.jalnenor.claritine.claritineallergy.events.MessageOpenEvent;
import pl.jalnenor.claritine.claritineallergy.splash.SplashActivity;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG_NOTIFICATION = "MyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");

        Log.d(TAG_NOTIFICATION, "From: " + from);
        Log.d(TAG_NOTIFICATION, "Message: " + message);

        sendNotification(data);
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param data GCM message received.
     */
    private void sendNotification(Bundle data) {
        // last five digits of the current time serve as notification and request id
        String notificationId = String.valueOf(new Date().getTime());
        // Integer.valueOf later drops leading zeros, so a time ending in 00420 gives id 420; ids
        // stay within 0 to 99999.
        notificationId = notificationId.substring(notificationId.length() - 5);


        Intent intent = new Intent(this, SplashActivity.class);
        // CLEAR_TOP brings a SplashActivity already running in the task to the front and finishes
        // the activities above it, rather than stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("notificationProfileId", data.getString("notificationProfileId"));

        if (data.getString("screenId") != null) {
            intent.putExtra("screenId", data.getString("screenId"));
            // Posted as soon as the message arrives, before the user taps anything, so only
            // subscribers registered at that moment receive it.
            EventBus.getDefault().post(new MessageOpenEvent(data.getString("screenId")));
        }

        // pollId wins over messageId: when both are present, only the poll extra and PollEvent are
        // produced. screenId is handled independently above.
        if (data.getString("pollId") != null) {
            intent.putExtra("pollId", data.getString("pollId"));
            EventBus.getDefault().post(new PollEvent(data.getString("pollId")));
        }
        else if (data.getString("messageId") != null) {
            intent.putExtra("messageId", data.getString("messageId"));
            EventBus.getDefault().post(new MessageEvent(data.getString("messageId")));
        }

        // Replaces the whole intent with a store-page view intent, discarding the extras set
        // above; the events already posted are not undone.
        intent = data.getString("appUpdate") != null ? new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.bayer.bhc.Prognozapylenia")) : intent;

        // Using the id as the request code keeps PendingIntents from separate messages distinct,
        // so one message's extras do not replace another's; ONE_SHOT lets it fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Integer.valueOf(notificationId), intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(data.getString("title"))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_stat_claritine)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(data.getString("body")))
                .setContentText(data.getString("body"));

        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already shown replaces that notification.
        nMgr.notify(Integer.valueOf(notificationId), notificationBuilder.build());
    }
}
