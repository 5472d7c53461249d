package com.c.a.tracking;

import android.text.format.DateUtils;

import java.util.TimeZone;

/**
 * Configuration settings: the name (of the string resource, the saved pref and the remote config
 * entry), the value type, whether a value is required, and the default used when none is given.
 */
enum ConfigKey
{
	DEBUG("wt_dc_debug", Boolean.class, false, false),
	ENABLED("wt_dc_enabled", Boolean.class, false, true),
	ACTIVITY_AUTOMATICS_ENABLED("wt_dc_automatics_enabled", Boolean.class, false, true),
	APP_NAME("wt_dc_app_name", String.class, false, ""),
	APP_VERSION("wt_dc_app_version", String.class, false, ""),
	DCSID("wt_dc_dcsid", String.class, true, null),
	COLLECTION_URL_BASE("wt_dc_url", "tracking.collection.url", "https://dc.webtrends.com/"),
	RCS_URL_BASE("wt_rcs_url", "tracking.config.url", "https://rcs.webtrends.com/"),
	RCS_ENABLED("wt_rcs_enabled", Boolean.class, false, true),
	RCS_POLL_INTERVAL_MILLIS("wt_rcs_poll_interval_millis", Integer.class, false, 3600000),
	SESSION_TIMEOUT_MILLIS("wt_dc_session_timeout_millis", Integer.class, false, 1800000),
	MAX_SESSION_MILLIS("wt_dc_max_session_millis", Integer.class, false, 28800000),
	TIMEZONE("wt_dc_timezone", String.class, false, String.valueOf(TimeZone.getDefault().getRawOffset() / DateUtils.HOUR_IN_MILLIS)),
	BATTERY_CHECK_MILLIS("wt_dc_battery_check_millis", Integer.class, false, 300000),
	BATTERY_MIN_CHG_PERCENT("wt_dc_battery_min_chg_percent", Integer.class, false, 10),
	REFERRER_CHECK_TIMEOUT_MILLIS("wt_dc_referrer_check_timeout_millis", Integer.class, false, 500),
	SEND_UNIQUE_ID_ENABLED("wt_dc_send_unique_id_enabled", Boolean.class, false, false);

	private final String name;
	private final Class<?> type;
	private final boolean required;
	private final Object defaultValue;
	private final String property;
	private volatile Object value;

	ConfigKey(String name, Class<?> type, boolean required, Object defaultValue)
	{
		this(name, type, required, defaultValue, null);
	}

	/**
	 * A URL base: the default is the server address from the given system property (else the
	 * given address) with the DCAPI version path "v1/" appended.
	 */
	ConfigKey(String name, String property, String address)
	{
		this(name, String.class, false, address, property);
	}

	ConfigKey(String name, Class<?> type, boolean required, Object defaultValue, String property)
	{
		this.name = name;
		this.type = type;
		this.required = required;
		this.defaultValue = defaultValue;
		this.property = property;
		reset();
	}

	protected String getName()
	{
		return name;
	}

	protected boolean isRequired()
	{
		return required;
	}

	/**
	 * Booleans take "true"/"false" in any case, integers a decimal number, strings any non-empty
	 * text.
	 */
	protected boolean isValid(String value)
	{
		if (value == null)
			return false;
		if (type == Boolean.class)
			return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false");
		if (type == Integer.class)
		{
			try
			{
				Integer.parseInt(value.trim());
				return true;
			}
			catch (NumberFormatException e)
			{
				return false;
			}
		}
		return value.length() > 0;
	}

	/**
	 * @return false, leaving the value unchanged, when the text is not valid for this key.
	 */
	protected boolean set(String value)
	{
		if (!isValid(value))
			return false;
		if (type == Boolean.class)
			this.value = Boolean.valueOf(value);
		else if (type == Integer.class)
			this.value = Integer.valueOf(value.trim());
		else
			this.value = value;
		return true;
	}

	/**
	 * Restores the default; a URL base reads its system property again.
	 */
	protected void reset()
	{
		value = property != null ? System.getProperty(property, (String) defaultValue) + "v1/" : defaultValue;
	}

	protected Object getValue()
	{
		return value;
	}

	protected String getStringValue()
	{
		return value == null ? null : value.toString();
	}

	/**
	 * @return the key with the given name, or null if there is none.
	 */
	protected static ConfigKey fromName(String name)
	{
		for (ConfigKey key : values())
		{
			if (key.name.equals(name))
				return key;
		}
		return null;
	}
}
