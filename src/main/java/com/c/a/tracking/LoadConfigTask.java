/*
 * Creates and loads a ConfigManager on the dispatcher, registers it with the sdk and returns a
 * snapshot of every ConfigKey value. Any load failure, such as a missing required key, logs a
 * resource hint, disables the sdk and rethrows.
 */
package com.c.a.tracking;

import java.util.Map;

class LoadConfigTask extends DebuggableTask
{
	final Tracker sdk;

	protected LoadConfigTask(Tracker sdk)
	{
		this.sdk = sdk;
	}

	@Override
	protected Object performTask() throws Exception
	{
		return loadConfig();
	}

	@Override
	protected Dispatcher.DispatchCallback getCallback()
	{
		return Dispatcher.DispatchCallback.LOAD_CONFIG;
	}

	protected Map<String, Object> loadConfig() throws Exception
	{
		try
		{
			ConfigManager config = new ConfigManager(sdk.getContext());
			config.load();
			sdk.register(config);
			return config.getAllValues();
		}
		catch (Exception ex)
		{
			DebugLog.logError(
							"Unable to load: \"/res/values/webtrends.xml\""
										+ " You may have a misconfigured or missing \"webtrends.xml\"");
			sdk.disable();
			throw ex;
		}
	}
}
