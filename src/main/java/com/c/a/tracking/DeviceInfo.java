package com.c.a.tracking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Utility class to get Device info.
 */
class DeviceInfo
{
	/**
	 * Volatile, but created and mutated inside collectParams under the class lock.
	 */
	private static volatile Map<String, String> cachedParams = null;

	/**
	 * HTTP user agent.
	 */
	private static String userAgent = "unknown";

	/**
	 * Initializes Device info global params.
	 * 
	 * @param context Activity context.
	 */
	protected static void init(Context context)
	{
		collectParams(context);

		// Built after the params so the version string matches "wt.sdk_v".
		userAgent = "WebtrendsClientLibrary/" + getSdkVersion() + "+(" + "App_Android)";
	}

	/**
	 * Collect parameters holding class state between invocations.
	 * 
	 * @param context Application context.
	 * @return map of parameters
	 */
	protected static synchronized Map<String, String> collectParams(Context context)
	{
		// Collect parameters associated with device that will only be collected once across the life of the application.
		if (cachedParams == null)
		{
			cachedParams = new HashMap<String, String>();
			cachedParams.put("wt.co", "yes");
			cachedParams.put("wt.dm", getDeviceModel());
			cachedParams.put("wt.os", getOsVersion());
			cachedParams.put("wt.av", getAppVersion(context));
			cachedParams.put("wt.a_nm", getAppName(context));
			cachedParams.put("wt.a_dc", getCarrierName(context));
			cachedParams.put("wt.ul", getLanguage());
			cachedParams.put("wt.uc", getCountry());
			cachedParams.put("wt.sr", getScreenResolution(context));
			cachedParams.put("wt.sdk_v", getSdkVersion());
		}

		// These parameters may change and are refreshed each time.
		cachedParams.put("wt.ct", getConnectionType(context));
		cachedParams.put("wt.g_co", getCountryCode(context));

		// The Android ID is added only while unique ID sending is enabled and removed again when
		// it is turned off.
		if ((Boolean) ConfigKey.SEND_UNIQUE_ID_ENABLED.getValue()) {
			cachedParams.put("wt.d_id", getAndroidId(context));
		}
		else if (cachedParams.containsKey("wt.d_id"))
			cachedParams.remove("wt.d_id");

		return cachedParams;
	}

	private static String getDeviceModel()
	{
		String deviceModel = null;
		try
		{
			deviceModel = Build.MODEL;
			String manufacturer = Build.MANUFACTURER;
			// Example: manufacturer "samsung", model "SM-G900" gives "SAMSUNG SM-G900". The prefix
			// check is case-sensitive, so a model already starting with the manufacturer in
			// different case is still prefixed.
			if (!StringUtils.isNullOrEmpty(deviceModel) && manufacturer != null && !deviceModel.startsWith(manufacturer))
			{
				// Prefix the manufacturer when the model name lacks it.
				deviceModel = manufacturer.toUpperCase() + " " + deviceModel;
			}

		}
		catch (Exception e)
		{
			DebugLog.logException("Exception fetching device model. ", e);
			deviceModel = null;
		}

		return StringUtils.isNullOrEmpty(deviceModel) ? "unknown" : deviceModel;
	}

	private static String getOsVersion()
	{
		String osVersion = null;
		try
		{
			osVersion = android.os.Build.VERSION.RELEASE;
		}
		catch (Exception e)
		{
			DebugLog.logException("Exception fetching OS version. ", e);
		}
		return StringUtils.isNullOrEmpty(osVersion) ? "unknown" : osVersion;
	}
	
	/**
	 * Returns the SIM operator name, else the network operator name, or unknown.
	 * 
	 * @param context
	 * @return carrier name
	 */
	private static String getCarrierName(Context context)
	{
		String carrierName = null;
		try
		{
			TelephonyManager manager = 
						(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			
			// A failure reading the SIM operator falls through to the network operator.
			try {
				carrierName = manager.getSimOperatorName();
			}
			catch (Exception ex) { }
			
			if (StringUtils.isNullOrEmpty(carrierName)) 
				carrierName = manager.getNetworkOperatorName();
		} catch (Exception ex) {
			DebugLog.logException("Exception getting SIM operator", ex);
		}
		return  StringUtils.isNullOrEmpty(carrierName) ? "unknown" : carrierName;
	}

    /**
     * A configured APP_NAME wins; otherwise the label resource, then the package manager label,
     * else "unknown".
     */
    protected static String getAppName(Context appContext)
    {
        String appName = (String) ConfigKey.APP_NAME.getValue();

        if (StringUtils.isNullOrEmpty(appName)) {

            // Try to determine the application name.
            try {

                // A labelRes of 0 throws here, which leads to the package manager fallback.
                appName = appContext.getString(appContext.getApplicationInfo().labelRes);
            }
            catch (Exception ex) {

                DebugLog.logError("Error determining application id from label resource");
            }

            // If that didn't work, try a different approach
            if (StringUtils.isNullOrEmpty(appName))
            {
                try {

                    appName = appContext.getPackageManager().getApplicationLabel(appContext.getApplicationInfo()).toString();
                }
                catch (Exception ex) {

                    DebugLog.logError("Error determining application id from application info label");
                }
            }
        }

        return StringUtils.isNullOrEmpty(appName) ? "unknown" : appName;
    }

    /**
	 * Returns a string of the form English or unknown.
	 * 
	 * @return the user interface (UI) language.
	 */
	private static String getLanguage()
	{
		String language = null;
		try
		{
			language = Locale.getDefault().getDisplayLanguage();
		}
		catch (Exception e)
		{
			DebugLog.logException("Error determining user locale language", e);
		}

		return StringUtils.isNullOrEmpty(language) ? "unknown" : language;
	}

	/**
	 * Returns a string of the form United States or unknown.
	 * 
	 * @return the user locale country.
	 */
	private static String getCountry()
	{
		String country = null;
		try
		{
			country = Locale.getDefault().getDisplayCountry();
		}
		catch (Exception e)
		{
			DebugLog.logException("Error determining user locale country", e);
		}

		return StringUtils.isNullOrEmpty(country) ? "unknown" : country;
	}

	/**
	 * Determine screen resolution. e.g. 320x240.
	 * 
	 * @param context Application context.
	 * @return screen resolution or unknown.
	 */
	private static String getScreenResolution(Context context)
	{
		String screenResolution = null;
		try
		{
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			// Zero sizes are reported as "unknown".
			if (metrics.widthPixels > 0 && metrics.heightPixels > 0)
				screenResolution = metrics.widthPixels + "x" + metrics.heightPixels;
		}
		catch (Exception ex)
		{
			DebugLog.logException("Error determining screen resolution", ex);
		}

		return StringUtils.isNullOrEmpty(screenResolution) ? "unknown" : screenResolution;
	}

	/**
	 * Returns the active network type and subtype, or unknown.
	 * 
	 * @param context
	 * @return connection type
	 */
	private static String getConnectionType(Context context)
	{
		String netType = null;
		try
		{
			ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null) {
                // Example result: "WIFI " when the subtype name is empty, or "MOBILE LTE".
                netType = info.getTypeName() + " " + info.getSubtypeName();
            }
		}
		catch (Exception ex)
		{
			DebugLog.logException("Error determining connection type", ex);
		}
		return StringUtils.isNullOrEmpty(netType) ? "unknown" : netType;
	}
	
	private static String getCountryCode(Context context)
	{
		String a2Country = null;
		try
		{
			TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			a2Country = telephonyMgr.getNetworkCountryIso();
		}
		catch (Exception e)
		{
			DebugLog.logException("Error determining country code", e);
		}
		return StringUtils.isNullOrEmpty(a2Country) ? "unknown" : a2Country;
	}

    /**
     * Returns the HTTP user agent.
     *
     * @return HTTP user agent.
     */
    protected static String getUserAgent() {
        return userAgent;
    }

    /**
     * Returns the SDK version.
     *
     * @return SDK version.
     */
    protected static String getSdkVersion() {
        return "3.0.6.68";
    }

    /**
     * Returns the Android ID of the device.
     *
     * @param context application context.
     * @return Android ID of the device.
     */
    private static String getAndroidId(Context context) {
        // May return null; it is stored as given.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    protected static String getAppVersion(final Context appContext) {

        // A configured APP_VERSION overrides the package version.
        String appVersion = (String) ConfigKey.APP_VERSION.getValue();

        if (StringUtils.isNullOrEmpty(appVersion)) {

            try
            {
                appVersion = PackageVersion.getVersion(appContext);
            }
            catch (Exception ex)
            {
                DebugLog.logError("Error determining application version from label resource");
            }
        }

        return StringUtils.isNullOrEmpty(appVersion) ? "unknown" : appVersion;
    }
}
