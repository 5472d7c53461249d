/*
 * Fetches the GCM registration token for the app's sender id on the IntentService worker thread.
 * It stores the token through AppPreferences and records success in a sentTokenToServer flag in
 * the default shared preferences. Any exception in these steps is logged and leaves the flag
 * false.
 */
package pl.jalnenor.claritine.claritineallergy.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bayer.bhc.Prognozapylenia.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import pl.jalnenor.claritine.claritineallergy.preferences.AppPreferences;

/**
 * Fetches the GCM registration token and stores it.
 */
public class RegistrationIntentService extends IntentService {


    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on the network, which is why it runs here in onHandleIntent, off the
            // main thread.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            Log.i("RegIntentService", "GCM Registration Token: " + token);

            sendRegistrationToServer(token);

            AppPreferences.getInstance(this).setGcmToken(token);

            // Set only after the token is stored; a failure at any earlier step skips straight to
            // the catch.
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            Log.d("RegIntentService", "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
    }

    private void sendRegistrationToServer(String token) {

    }

}
