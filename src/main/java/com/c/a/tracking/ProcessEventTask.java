/*
 * Queues one tracked event on the dispatcher, then adds referrer and session data to it, and
 * returns the event map for the PROCESS_EVENT callback. When built with checkAutomatics true, the
 * task cancels itself and returns null if activity automatics are turned off in config. Errors
 * while queueing or enriching are only logged, so the event is still returned.
 */
package com.c.a.tracking;

import java.util.Map;

/**
 * Event processing task container.
 */
class ProcessEventTask extends DebuggableTask
{
	private final QueryMap event;
	private final Tracker sdk;
	private final boolean checkAutomatics;

	protected ProcessEventTask(	final QueryMap event,
								final Tracker sdk) {
		this(event, sdk, false);
	}

	protected ProcessEventTask(	final QueryMap event,
								final Tracker sdk,
								final boolean checkAutomatics)
	{
		this.event = event;
		this.sdk = sdk;
		this.checkAutomatics = checkAutomatics;
	}

	@Override
	protected Object performTask()
            throws Exception
	{
		return processEvent();
	}

	@Override
	protected Dispatcher.DispatchCallback getCallback()
	{
		return Dispatcher.DispatchCallback.PROCESS_EVENT;
	}

	/**
	 * Skips this task while tracking is disabled.
	 */
	@Override
	protected boolean isBypassEnabled()
	{
		return true;
	}

	protected Map<String, String> processEvent()
	{
		if (checkAutomatics && !(Boolean) ConfigKey.ACTIVITY_AUTOMATICS_ENABLED.getValue()) {
			cancel();
			return null;
		}

		try
		{
			sdk.getEventQueue().enqueue(event);
            addReferrer(event);
			sdk.getSessionTracker().applySession(event);
		}
		catch (Exception ex)
		{
			DebugLog.logException("Error processing event", ex);
		}

		return event;
	}

    protected void addReferrer(final QueryMap event) {
        // Only events carrying WT.conv get the stored install referrer: its query pairs are merged
        // into the event and the raw string is kept under wt.fr.
        if (event.containsKey("WT.conv")) {
            final PrefStore referrerStore = new PrefStore("WTReferrerStore", sdk.getContext());
            final String referrer = referrerStore.getString("referrer");
            if (!StringUtils.isNullOrEmpty(referrer)) {
                event.parseQuery(referrer);
                event.storeValue("wt.fr", referrer);
            }
        }
    }
}
