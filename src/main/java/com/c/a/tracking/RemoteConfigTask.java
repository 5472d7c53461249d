/*
 * Performs one remote config poll when ConditionChecker allows it. It builds a query string from
 * the stored prefs plus the device parameters, and marks it as changed when its hash code differs
 * from the one saved after the last poll. It then fetches the config over HTTP and applies each
 * entry to the tracker. Finally it stores the new version and the metadata hash in the shared
 * PrefStore. Because isBypassEnabled returns true, DebuggableTask skips this task while tracking
 * is disabled.
 */
package com.c.a.tracking;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

class RemoteConfigTask extends DebuggableTask<Void> {
    private final Tracker tracker;
    private final Context context;
    /**
     * Despite its name, this is the ConfigManager, used here only to build the RCS URL.
     */
    private final ConfigManager urlBuilder;
    private final ConditionChecker conditionChecker;
    private final PrefStore prefs;

    protected RemoteConfigTask(final Tracker tracker,
                               final Context context,
                               final ConfigManager urlBuilder,
                               final ConditionChecker conditionChecker,
                               final PrefStore prefs) {
        this.tracker = tracker;
        this.context = context;
        this.urlBuilder = urlBuilder;
        this.conditionChecker = conditionChecker;
        this.prefs = prefs;
    }

    public Void pollConfig() {
        try {
            if (conditionChecker.isAllowed()) {
                final String metaData = buildQueryString();
                String queryString = metaData;

                /*
                 * Must append metaData again if the hash has changed since last poll
                 */
                if (isHashChanged(metaData)) {
                    // For example, "a=1" becomes "a=1&rcs.metaChanged=1", while an empty string
                    // becomes just "rcs.metaChanged=1".
                    if (queryString.length() > 0) {
                        queryString += "&";
                    }

                    queryString += "rcs.metaChanged=1";
                }

                // The full query string, flag included, is passed in as the metadata for the URL.
                final RemoteConfig config = fetchConfig(queryString);

                if (config != null) {
                    applyConfig(config);
                }

                // Saves the hash of the metadata without the flag, even when the fetch failed or
                // returned no config, so the next poll with the same metadata is not flagged.
                saveMetaHash(metaData);
            }
        } catch (final Exception e) {
            DebugLog.logException("Unable to run RCS poll task", e);
        }

        return null;
    }

    protected URL buildUrl(final String metaData) {
        // Sends version "0" until a config version has been stored.
        return this.urlBuilder.getRcsUrl(this.prefs.getStringOrDefault("remoteConfigVersion", "0"), metaData);
    }

    protected boolean isHashChanged(final String metaData) {
        // The hash is stored as a decimal string; the default "0" means there has been no previous
        // poll.
        return !this.prefs.getStringOrDefault("previousMetaDataHash", "0").equals(String.valueOf(metaData.hashCode()));
    }

    protected void saveMetaHash(final String metaData) {
        this.prefs.setString("previousMetaDataHash", String.valueOf(metaData.hashCode()));
    }

    protected RemoteConfig fetchConfig(final String metaData) {
        final URL url = buildUrl(metaData);
        final HttpClient.HttpResponse response = tracker.getHttpClient().request(url);

        // A null response or any status other than 200 yields null; nothing is retried before the
        // next scheduled poll.
        return response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK ? new RemoteConfig(response.getBody()) : null;
    }

    protected String buildQueryString() {
        final QueryMap metaData = new QueryMap();

        // The WTRcs prefs also hold the version and the hash, which are removed next so they don't
        // become part of the metadata or change its hash on every poll.
        metaData.putAll(this.prefs.getAllValues());
        metaData.removeValue("remoteConfigVersion");
        metaData.removeValue("previousMetaDataHash");
        // QueryMap.storeValue never overwrites an existing key, so a stored pref wins over a
        // device parameter with the same case-insensitive name.
        metaData.putAll(DeviceInfo.collectParams(this.context));

        // Key order follows HashMap iteration, and the change check hashes this exact string.
        return metaData.toQueryString();
    }

    protected void applyConfig(final RemoteConfig config) {
        // Skips a response whose version could not be parsed.
        if (config.getVersion() != null && config.getConfig() != null) {
            for (final Map.Entry<String, String> pair : config.getConfig().entrySet()) {
                this.tracker.updateConfig(pair.getKey(), pair.getValue(), true);
            }

            // The new version is stored only after all of its entries have been passed to the
            // tracker.
            this.prefs.setString("remoteConfigVersion", config.getVersion());
        }
    }

    @Override
    protected boolean isBypassEnabled() {
        return true;
    }

    @Override
    protected Void performTask() throws Exception {
        return pollConfig();
    }
}
