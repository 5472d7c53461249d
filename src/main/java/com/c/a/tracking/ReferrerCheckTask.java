/*
 * Polls the WTReferrerStore preferences every 10 ms until a referrer appears or the configured
 * timeout passes. With none it stores "unknown"; a new value other than "unknown" is tracked as a
 * campaign-referrer event and saved as lastReferrerSent, so it is not sent twice. It returns
 * whatever referrer is stored at the end.
 */
package com.c.a.tracking;

import android.content.Context;

/**
 * Waits for the stored install referrer and tracks it once per new value.
 */
class ReferrerCheckTask extends DebuggableTask
{
    private final Tracker sdk;
    private final Context context;

    protected ReferrerCheckTask(Tracker sdk) {
        this.sdk = sdk;
        this.context = sdk.getContext();
    }

    @Override
    protected Dispatcher.DispatchCallback getCallback() {
        return Dispatcher.DispatchCallback.REFERRER_CHECK;
    }

	@Override
	protected Object performTask() throws Exception {
		return fetchReferrer();
	}

    @Override
    protected boolean isBypassEnabled() {
        return true;
    }

    protected String fetchReferrer() {
        final PrefStore referrerStore = new PrefStore("WTReferrerStore", context);
        final String referrerKey = "referrer";
        final String lastReferrerSentKey = "lastReferrerSent";

        // With a 500 ms timeout, retryCount is 500 / 10 + 1 = 51; the post-decrement test passes
        // for count 51 down to 0, so the loop can sleep 52 times, about 520 ms.
        final int retryCount = (Integer) ConfigKey.REFERRER_CHECK_TIMEOUT_MILLIS.getValue() / 10 + 1;
        int count = retryCount;

        // Wait for the referrer to either show up or timeout
        while (!referrerStore.hasKey(referrerKey) && count-- >= 0) {
            try {
                Thread.sleep(10);
            } catch (Exception e) {}
        }

        if (!referrerStore.hasKey(referrerKey)) {
            // Storing "unknown" means the key exists on later runs, so they skip the wait and send
            // nothing for this value.
            referrerStore.setString(referrerKey, "unknown");
        } else {
            String referrer = referrerStore.getString(referrerKey);
            String lastReferrerSent = referrerStore.getString(lastReferrerSentKey);

            if (!referrer.equals("unknown") && !referrer.equals(lastReferrerSent)) {
                sendReferrer(referrer);
                referrerStore.setString(lastReferrerSentKey, referrer);
            }
        }

        return referrerStore.getString(referrerKey);
    }

    private void sendReferrer(String referrer) {
        final QueryMap params = new QueryMap();
        params.parseQuery(referrer);
        params.storeValue("WT.dl", "61");
        params.storeValue("WT.sys", "referrer");
        params.storeValue("dcsref", referrer);
        params.storeValue("wt.fr", referrer);
        sdk.track("/CampaignReferrer", "Campaign Referrer", params);
    }
}
