package com.c.a.tracking;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * A utility class for storing persistent preferences within the application's shared preferences file.
 */
class PrefStore {
    private SharedPreferences prefs;

    /**
     * The file is private to this app.
     */
    protected PrefStore(String prefsName, final Context context) {
        this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Sets the specified pref.
     *
     * @param key    the name of the pref
     * @param value  the value
     */
    protected void setString(final String key, final String value) {
        final SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(key, value);
        // commit() writes synchronously and blocks until the value is on disk.
        editor.commit();
    }

    /**
     * Indicates whether the specified pref has a non-empty value.
     *
     * @param key    the name of the pref
     * @return whether the value exists
     */
    protected boolean hasKey(final String key) {
        // A stored empty string counts as absent, the same as a missing key.
        return !(this.prefs.getString(key, "").equals(""));
    }

    /**
     * Retrieves the value of the specified pref.
     *
     * @param key    the name of the pref
     * @return the value, or {@code null} if it is not found
     */
    protected String getString(final String key) {
        final String result = this.prefs.getString(key, "");
        // Empty and missing are both reported as null, so callers cannot store "" meaningfully.
        return result.equals("") ? null : result;
    }

    /**
     * Retrieves the value of the specified pref, or a default value if it is not found.
     *
     * @param key          the name of the pref
     * @param defaultValue the default value
     * @return the value, or {@code defaultValue} if it is not found
     */
    protected String getStringOrDefault(final String key,
                                        final String defaultValue) {
        // Unlike getString, a stored empty string is returned as is.
        return this.prefs.getString(key, defaultValue);
    }

    protected Map<String, String> getAllValues() {
        final Map<String, String> map = new HashMap<String, String>();

        for (final Map.Entry<String, ?> pair : this.prefs.getAll()
                .entrySet()) {
            // Every stored type is turned into text; a null value becomes "null".
            map.put(pair.getKey(), String.valueOf(pair.getValue()));
        }

        return map;
    }
}
