package com.c.a.tracking;

/**
 * Carries the result of each finished task to what comes next; runs on the tracker's thread, so
 * the next step runs before any task queued later.
 */
class Dispatcher
{
	enum DispatchCallback
	{
		INITIALIZE, LOAD_CONFIG, PROCESS_EVENT, REFERRER_CHECK, SET_CONFIG_SETTING
	}

	private static final Dispatcher instance = new Dispatcher();

	protected static Dispatcher getInstance()
	{
		return instance;
	}

	/**
	 * Loaded config leads to initialization, initialization to the referrer check, and a
	 * processed event to sending the queue.
	 */
	protected void dispatch(DispatchCallback callback, Object result)
	{
		Tracker tracker = Tracker.getInstance();
		switch (callback)
		{
			case LOAD_CONFIG:
				new InitializeTask(tracker).executeTask();
				break;
			case INITIALIZE:
				new ReferrerCheckTask(tracker).executeTask();
				break;
			case PROCESS_EVENT:
				tracker.getEventQueue().send(tracker.getHttpClient());
				break;
			default:
				DebugLog.logDebug(callback + ": " + result);
				break;
		}
	}
}
