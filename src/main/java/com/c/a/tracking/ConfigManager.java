package com.c.a.tracking;

import android.content.Context;
import android.content.res.Resources;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * Retrieves and stores access to configuration values.
 */
class ConfigManager extends Observable
{
	private int version;
	private URL collectionUrl;
	private URL rcsUrl;

	private final Context context;
	private final PrefStore store;

	private static final String PREF_PACKAGE_VER = "previous_package_version";

	protected ConfigManager(Context context)
	{
		this.context = context;
		store = new PrefStore("WTConfig", context);
	}

	/**
	 * Loads resources and saved prefs into the static ConfigKey values; throws
	 * IllegalStateException when a required key has no valid value.
	 */
	protected void load()
	{
		Resources resources = context.getResources();
		applyConfig(resources, store, checkVersionChanged());
	}

	/**
	 * Order per key: a valid "upgrade:" resource value after a package version change, then a
	 * saved pref, then the resource value, else the default or an error if required.
	 */
	protected void applyConfig(Resources resources, PrefStore store, boolean versionChanged)
	{
		// Apply resource values, then let saved values take precedence.
		for (ConfigKey key : ConfigKey.values())
		{
			// Get the resource value for this key. This will return null if there is no value defined for this key.
			String resourceValue = getResourceValue(resources, key);

			// We need to check for special version-dependent values.
			if (resourceValue != null && resourceValue.startsWith("upgrade:"))
			{
				resourceValue = resourceValue.substring("upgrade:".length());

				if (versionChanged && key.isValid(resourceValue))
				{
					// Applied on the first load after a version change and saved over the old pref,
					// so later loads keep it until a new value is saved.
					key.set(resourceValue);
					store.setString(key.getName(), resourceValue);
					continue;
				}
			}

			// We will prefer any saved preferences above defined resources and values in the code
			String persistValue = store.getString(key.getName());
			if (persistValue != null && key.isValid(persistValue))
			{
				key.set(persistValue);
			}
			else if (resourceValue != null && key.isValid(resourceValue))
			{
				key.set(resourceValue);
			}
			else
			{
				if (key.isRequired())
				{
					throw new IllegalStateException("No value found for required config: " + key.getName());
				}
				else
				{
					key.reset();
				}
			}
		}

		// Cached version and URL are derived only after every key has been set; the RCS base is
		// built again on its next use.
		rcsUrl = null;
		version = getCollectionVersion();
		collectionUrl = getCollectionUrl();

		notifyChange(null);
	}

	/**
	 * Sets a new value for a setting and optionally saves it to the preference store. Note that this method will not
	 * store the value if it is an invalid value for the setting.
	 * 
	 * @param name setting name.
	 * @param value new setting value.
	 * @param apply if true, the new setting is also saved to the preference store.
	 * @return True if successful.
	 */
	protected boolean setValue(String name, String value, boolean apply)
	{
		ConfigKey key = ConfigKey.fromName(name);
		boolean success = true;
		if (key != null)
		{
			// An invalid value leaves the key unchanged and nothing is stored.
			success = key.set(value);

			if (success)
			{
				// If this is a URL base, reset the parsed version when modified. It will be parsed again on next use.
				if (name.equals(ConfigKey.COLLECTION_URL_BASE.getName()))
				{
					version = 0;
					collectionUrl = null;
				}
				else if (name.equals(ConfigKey.DCSID.getName()))
				{
					collectionUrl = null;
					rcsUrl = null;
				}
				else if (name.equals(ConfigKey.RCS_URL_BASE.getName()))
				{
					rcsUrl = null;
				}
				else if (name.equals(ConfigKey.DEBUG.getName()))
				{
					// Clear the cached collection URL when debugging is toggled, but not the version.
					collectionUrl = null;
				}

				notifyChange(key);
			}
		}

		// Names that are not ConfigKeys are still saved with success true, so getValue can read
		// them from the store.
		if (apply && success) {
			store.setString(name, value);
		}

		return success;
	}

	/**
	 * @param resources Resources source.
	 * @param key option key.
	 * @return resource string for the key, or null if none is defined.
	 */
	private String getResourceValue(Resources resources, ConfigKey key)
	{
		// Resource location looks like so: "com.example.package:string/OptionKey"
		String resName = context.getPackageName() + ":string/" + key.getName();
		// Zero means no such string resource.
		int resId = resources.getIdentifier(resName, null, null);
		return resId != 0 ? resources.getString(resId) : null;
	}

	/**
	 * Checks whether the package version of the application has changed since the last check, and returns true if so.
	 * 
	 * @return true if the package version has changed and false if not.
	 */
	private boolean checkVersionChanged()
	{
		boolean changed;
		String packageVersion = PackageVersion.getVersion(context);

		// A missing stored version counts as changed, so a fresh install applies "upgrade:"
		// values.
		if (store.hasKey(PREF_PACKAGE_VER) && store.getString(PREF_PACKAGE_VER).equals(packageVersion))
		{
			// Same version detected.
			changed = false;
		}
		else
		{
			store.setString(PREF_PACKAGE_VER, packageVersion);
			changed = true;
		}

		return changed;
	}

	private void notifyChange(ConfigKey key)
	{
		// Observable only notifies when the changed flag is set.
		setChanged();
		notifyObservers(key);
		clearChanged();
	}

	protected int getCollectionVersion()
	{
		// 0 means unparsed; a failed parse stays 0 and is retried on the next call.
		if (version == 0) {

			try
			{
				URL baseUrl = new URL((String) ConfigKey.COLLECTION_URL_BASE.getValue());
				// Takes the first path segment without its first character; e.g. path "/v1/dcs/"
				// gives segment "v1" and version 1.
				String versionNumber = baseUrl.getPath().split("/")[1].substring(1);
				version = Integer.valueOf(versionNumber);
			}
			catch (Exception ex)
			{
				DebugLog.logException("Error parsing URL collection version", ex);
			}
		}

		return version;
	}

	/**
	 * Returns the constructed collection URL based on the configured settings. This is constructed on the first call,
	 * saved, and returned as needed.
	 * 
	 * @return collection URL.
	 */
	protected URL getCollectionUrl()
	{
		if (collectionUrl == null)
		{
			try
			{
				int version = getCollectionVersion();
				// Only versions 1 and 2 are supported; anything else leaves the URL null and it is
				// retried on the next call.
				switch (version)
				{
					case 1:
						// Build DCSv1 URL.
						collectionUrl = new URL(
								(String) ConfigKey.COLLECTION_URL_BASE.getValue() +
								ConfigKey.DCSID.getValue() +
								"/event.svc" +
								((Boolean) ConfigKey.DEBUG.getValue() ? "?dcsverbose=true" : ""));
						break;
					case 2:
						// Build DCSv2 URL.
						collectionUrl = new URL(
								(String) ConfigKey.COLLECTION_URL_BASE.getValue() +
								ConfigKey.DCSID.getValue() +
								((Boolean) ConfigKey.DEBUG.getValue() ? "?dcsverbose=true" : ""));
						break;
					default:
						DebugLog.logError("Unsupported DCAPI version: " + version);
						break;
				}
			}
			catch (Exception ex)
			{
				DebugLog.logException("Error parsing collection URL", ex);
			}
		}

		return collectionUrl;
	}

	/**
	 * Returns the constructed RCS URL based on the configured settings. The base is constructed on the first call,
	 * saved, and reused as needed.
	 * 
	 * @return RCS URL.
	 */
	protected URL getRcsUrl(String configVersion, String queryString)
	{
		// The base is cached; setting DCSID or RCS_URL_BASE, or loading the config, clears it.
		if (rcsUrl == null) {

			try
			{
				// Build RCS URL.
				rcsUrl = new URL(	(String) ConfigKey.RCS_URL_BASE.getValue() +
									ConfigKey.DCSID.getValue() + "/");
			}
			catch (Exception ex)
			{
				DebugLog.logException("Error parsing collection URL", ex);
				return null;
			}
		}

		URL fullUrl = null;
		try
		{
			// Resolved against the base ending in "/", so configVersion becomes a path segment under
			// the DCSID.
			fullUrl = new URL(rcsUrl, configVersion + "?" + queryString);
		}
		catch (MalformedURLException e)
		{
			DebugLog.logException("Error building RCS URL", e);
		}

		return fullUrl;
	}

	/**
	 * Returns the value of the given configuration setting.
	 * 
	 * @param key option key to retrieve.
	 * @return value of the given key as an object.
	 */
	protected Object getValue(String key)
	{
		ConfigKey configKey = ConfigKey.fromName(key);
		if (configKey != null)
			return configKey.getValue();
		// Falls back to raw stored strings for names that are not ConfigKeys.
		return store.hasKey(key) ? store.getString(key) : null;
	}

	/**
	 * Returns a snapshot of all the values contained in the ConfigManager.
	 */
	protected Map<String, Object> getAllValues()
	{
		Map<String, Object> all = new HashMap<String, Object>();
		for (ConfigKey key : ConfigKey.values())
		{
			all.put(key.getName(), key.getValue());
		}

		return all;
	}

}
