package com.c.a.tracking;

import android.app.Application;

import java.util.Map;

/**
 * Subclass this Application to get tracker setup before any Activity starts.
 */
public class AnalyticsApplication extends Application
{

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Setup the tracker and session
		Tracker.init(this);

        // Apply any extra parameters that may have been specified
        applyExtraParams();

		Tracker.getInstance().startPage(DeviceInfo.getAppName(this), null);
	}

	@Override
	public void onTerminate()
	{
		// Clean up tracker
		Tracker.getInstance().endPage(DeviceInfo.getAppName(this), null);

		super.onTerminate();
	}

    /**
     * Overridable method allowing child classes to append global parameters
     *
     * @return A Map<String,String> with any extra parameters
     */
    public Map<String,String> getExtraParams() {

        return null;
    }

    /**
     * Apply any extra global parameters
     */
    private void applyExtraParams() {

        final Map<String,String> extras = getExtraParams();

        if(extras != null) {

            for(String key : extras.keySet()) {

                Tracker.getInstance().setExtraParam(key, extras.get(key));
            }
        }
    }
}
