/*
 * Stores app flags and identifiers in the default SharedPreferences through one shared instance.
 * Typed getters and setters map to the string keys declared below and all go through four
 * synchronized helpers, so reads and writes on the instance are serialized. Missing keys read as
 * false for flags and as null for strings. Each setter persists its single key immediately with
 * its own commit.
 */
package pl.jalnenor.claritine.claritineallergy.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Preferences for the application.
 */
public class AppPreferences {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static AppPreferences instance;

    /**
     * The first caller's context creates the instance, and later calls return it and ignore their
     * context. Synchronized, so concurrent first calls create only one instance.
     */
    public synchronized static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }

        return instance;
    }

    /**
     * Version of application
     */
    public static String appVersionKey = "app_version";

    /**
     * If user have initialized app.
     */
    public static String appInitedKey = "app_inited";

    /**
     * If user accepted application rules.
     */
    public static String rulesAcceptedKey = "rules_accepted";

    /**
     * If user accepted lockation tracking by application
     */
    public static String appLocationKey = "app_location";

    /**
     * If user accepted cross allergens by application
     */
    public static String crossAllergensKey = "cross_allergens";

    /**
     * Key for storing gcm token.
     */
    public static String gcmTokenKey = "gcm_token";

    /**
     * Key for storing application id.
     */
    public static String mobileAppIdKey = "mobile_app_id";

    /**
     * Id of pending poll
     */
    public static String pendingPollIdKey = "pending_poll_id";

    /**
     * Date of pending poll
     */
    public static String pendingPollDateKey = "pending_poll_date";

    private final SharedPreferences preferences;

    /**
     * The context is used only to look up the default preferences and is not stored.
     */
    private AppPreferences(final Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns defaultValue when the key has never been stored.
     */
    protected synchronized boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    protected synchronized String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * Each write opens its own editor and commits one key; commit writes to storage synchronously
     * on the calling thread before returning.
     */
    protected synchronized void putBoolean(String key, boolean value) {
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putBoolean(key, value);
        prefsEditor.commit();
    }

    protected synchronized void putString(String key, String value) {
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putString(key, value);
        prefsEditor.commit();
    }

    /**
     * The primitive result is boxed into Boolean, so it is never null; it reads false until
     * setAppInited stores true.
     */
    public Boolean isAppInited() {
        return getBoolean(appInitedKey, false);
    }

    public void setAppInited(Boolean value) {
        putBoolean(appInitedKey, value);
    }

    /**
     * Reads false until setCrossAllergens stores true.
     */
    public Boolean isCrossAllergens() {
        return getBoolean(crossAllergensKey, false);
    }

    public void setCrossAllergens(Boolean value) {
        putBoolean(crossAllergensKey, value);
    }

    public void setAppLocation(Boolean checked) {
        putBoolean(appLocationKey, checked);
    }

    /**
     * Null until setGcmToken stores a value.
     */
    public String getGcmToken() {
        return getString(gcmTokenKey, null);
    }

    public void setGcmToken(String value) {
        putString(gcmTokenKey, value);
    }

    /**
     * Null until setMobileAppId stores a value.
     */
    public String getMobileAppId() {
        return getString(mobileAppIdKey, null);
    }

    public void setMobileAppId(String value) {
        putString(mobileAppIdKey, value);
    }

    /**
     * Reads false until setRulesAccepted stores true.
     */
    public Boolean isRulesAccepted() {
        return getBoolean(rulesAcceptedKey, false);
    }

    public void setRulesAccepted(Boolean value) {
        putBoolean(rulesAcceptedKey, value);
    }

    /**
     * The pending poll id and date live under separate keys, each written by its own commit, so
     * one can be stored without the other.
     */
    public String getPendingPollId() {
        return getString(pendingPollIdKey, null);
    }

    public void setPendingPollId(String value) {
        putString(pendingPollIdKey, value);
    }

    public String getPendingPollDate() {
        return getString(pendingPollDateKey, null);
    }

    public void setPendingPollDate(String pollDate) {
        putString(pendingPollDateKey, pollDate);
    }
}
