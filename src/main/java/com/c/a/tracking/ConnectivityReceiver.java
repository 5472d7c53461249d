package com.c.a.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Watches the connection state of the application: when a connection comes back and the
 * conditions allow, the events still queued are sent.
 */
class ConnectivityReceiver extends BroadcastReceiver
{
	private final Tracker tracker;
	private final ConditionChecker conditionChecker;

	protected ConnectivityReceiver(Tracker tracker, ConditionChecker conditionChecker)
	{
		this.tracker = tracker;
		this.conditionChecker = conditionChecker;
		tracker.getContext().registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (conditionChecker.isAllowed())
		{
			// Sent on the tracker's thread, in order with the events being processed.
			tracker.execute(new Runnable()
			{
				@Override
				public void run()
				{
					tracker.getEventQueue().send(tracker.getHttpClient());
				}
			});
		}
	}
}
