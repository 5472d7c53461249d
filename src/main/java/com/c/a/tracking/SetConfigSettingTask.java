/*
 * Applies one config change on the dispatcher through ConfigManager.setValue, also saving it to
 * preferences when save is true. On success it returns the key paired with the value read back
 * through getValue; a rejected value cancels the task and returns null.
 */
package com.c.a.tracking;

import android.util.Pair;

class SetConfigSettingTask extends DebuggableTask<Object>
{
	final Tracker sdk;
	final String key;
	final String value;
	final boolean save;

	protected SetConfigSettingTask(	final String key,
									final String value,
									final boolean save,
									final Tracker sdk )
	{
		this.sdk = sdk;
		this.key = key;
		this.value = value;
		this.save = save;
	}

	@Override
	protected Object performTask() throws Exception
	{
		Object result = null;

		if (sdk.getConfigManager().setValue(key, value, save))
			result = new Pair<String, Object>(key, sdk.getConfigManager().getValue(key));
		else
			cancel();

		return result;
	}

	@Override
	protected Dispatcher.DispatchCallback getCallback()
	{
		return Dispatcher.DispatchCallback.SET_CONFIG_SETTING;
	}
}
