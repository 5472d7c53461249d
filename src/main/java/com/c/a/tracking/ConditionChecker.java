/*
 * Decides whether background work may run now by combining a battery check with a network check.
 * The battery result is cached and refreshed at most once per BATTERY_CHECK_MILLIS; the network is
 * checked again on every call. Both checks return true when the platform query throws, so a
 * failure to read device state never blocks work.
 */
package com.c.a.tracking;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

class ConditionChecker {
    private final Context context;
    /**
     * Starts at 0, so the first isAllowed call always measures the battery.
     */
    private volatile long lastCheckMillis;
    private volatile boolean batteryOk;

    protected ConditionChecker(final Context context) {
        this.context = context;
    }

    protected synchronized boolean isAllowed() {
        // With an interval of 60000 and a last check 10 seconds ago, the cached batteryOk is
        // reused and no battery query is made.
        if (System.currentTimeMillis() - this.lastCheckMillis >= (Integer) ConfigKey.BATTERY_CHECK_MILLIS.getValue()) {
            this.lastCheckMillis = System.currentTimeMillis();
            this.batteryOk = hasEnoughBattery();
        }

        return this.batteryOk && hasNetwork();
    }

    private boolean hasNetwork() {
        boolean result;

        try {
            ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            result = info != null && info.isConnectedOrConnecting();
        } catch (final Exception e) {
            DebugLog.logException("Unable to determine network connectivity.", e);
            // Fails open: an error reading connectivity counts as connected.
            result = true;
        }

        return result;
    }

    private boolean hasEnoughBattery() {
        boolean result;

        try {
            // Passing a null receiver returns the last ACTION_BATTERY_CHANGED intent without
            // registering a listener.
            final Intent battery = this.context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            final int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

            // A missing or zero level is thrown and caught below, which yields true.
            if (level <= 0) {
                throw new RuntimeException("Unable to determine battery level");
            }

            final int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // For example, level 50 on scale 200 gives 25.0 percent.
            final float percent = 100f * ((float) level / scale);

            DebugLog.info("Battery level: " + percent);

            result = percent >= (Integer) ConfigKey.BATTERY_MIN_CHG_PERCENT.getValue();
        } catch (final Exception e) {
            DebugLog.logException("Unable to determine battery level.", e);
            result = true;
        }

        return result;
    }
}
