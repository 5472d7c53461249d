/*
 * Parses an RCS JSON response body into a version string and a map from each key of the "config"
 * object to its string value.
 */
package com.c.a.tracking;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Local representation of a remote configuration response from an RCS server.
 */
class RemoteConfig {
    private String version = null;
    private final Map<String, String> config = new HashMap<String, String>();

    /**
     * On any parse failure the error is only logged, so version stays null and config keeps
     * whatever entries were added before the failure.
     */
    protected RemoteConfig(final String json) {
        try {
            final JSONObject response = new JSONObject(json);
            this.version = response.getString("version");

            final JSONObject config = response.getJSONObject("config");
            final Iterator<String> i = config.keys();

            while (i.hasNext()) {
                final String key = i.next();
                this.config.put(key, config.getString(key));
            }
        } catch (final Exception e) {
            DebugLog.logException("Error parsing RCS response", e);
        }
    }

    /**
     * Null here makes RemoteConfigTask.applyConfig ignore the whole response.
     */
    protected String getVersion() {
        return this.version;
    }

    protected Map<String, String> getConfig() {
        return this.config;
    }
}
