/*
 * Builds the tracker's runtime components on the dispatcher in a fixed order: device info, session
 * tracker, event queue, HTTP client, then the connectivity receiver and remote-config poller,
 * which share one ConditionChecker. It reads the ConfigManager from the sdk, so config must
 * already be registered. Any exception is logged, disables the sdk and is rethrown so the
 * dispatcher sees it.
 */
package com.c.a.tracking;

import android.content.Context;

class InitializeTask extends DebuggableTask
{
	private final Tracker sdk;

	protected InitializeTask(Tracker sdk)
	{
		this.sdk = sdk;
	}

	@Override
	protected Dispatcher.DispatchCallback getCallback()
	{
		return Dispatcher.DispatchCallback.INITIALIZE;
	}

	@Override
	protected Object performTask() throws Exception
	{
		return initialize();
	}

	protected Void initialize() throws Exception
	{
		try
		{
			ConfigManager config = sdk.getConfigManager();
			Context context = sdk.getContext();

			// Fills DeviceInfo's cached parameters and user agent before the components below are
			// created.
			DeviceInfo.init(context);

			// Set up the components needed to track the session.
			SessionTracker sessionTracker = new SessionTracker(context, config);
			sdk.register(sessionTracker);

			// Set up the event queue.
			EventQueue eventQueue = new EventQueue(context, config);
			sdk.register(eventQueue);

			// Set up the connectivity checker.
			ConditionChecker connectivity = new ConditionChecker(context);

			sdk.register(new HttpClient());

			// Register application state observers:
			sdk.register(new ConnectivityReceiver(sdk, connectivity));
			sdk.register(new RemoteConfigPoller(sdk, connectivity));
		}
		catch (Exception ex)
		{
			DebugLog.logException("Error initializing SDK", ex);
			sdk.disable();
			throw ex;
		}

		return null;
	}
}
