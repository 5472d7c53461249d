package com.c.a.tracking;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Map;

/**
 * Registered only on API 14 and later, where Application.ActivityLifecycleCallbacks exists; each
 * started Activity is tracked as a page named by its simple class name.
 */
@TargetApi(14)
class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks
{

	/**
	 * {@inheritDoc}
	 *
	 * Not used.
	 */
	@Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

	/**
	 * Invokes {@link Tracker#startPage(String, Map, boolean)} on the given Activity.
	 *
	 * {@inheritDoc}
	 */
	@Override public void onActivityStarted(Activity activity) {
		// The simple class name is the page name, so two Activities with the same simple name in
		// different packages report as one page.
		Tracker.getInstance().startPage(activity.getClass().getSimpleName(), null, true);
	}

	/**
	 * Invokes {@link Tracker#resumePage(String, Map)} on the given Activity.
	 *
	 * {@inheritDoc}
	 */
	@Override public void onActivityResumed(Activity activity) {
		Tracker.getInstance().resumePage(activity.getClass().getSimpleName(), null);
	}

	/**
	 * Invokes {@link Tracker#pausePage(String, Map)} on the given Activity.
	 *
	 * {@inheritDoc}
	 */
	@Override public void onActivityPaused(Activity activity) {
		Tracker.getInstance().pausePage(activity.getClass().getSimpleName(), null);
	}

	/**
	 * Invokes {@link Tracker#stopPage(String, Map, boolean)} on the given Activity.
	 *
	 * {@inheritDoc}
	 */
	@Override public void onActivityStopped(Activity activity) {
		// Pairs with startPage in onActivityStarted; both pass true for the same flag so start and
		// stop are symmetric.
		Tracker.getInstance().stopPage(activity.getClass().getSimpleName(), null, true);
	}

	/**
	 * {@inheritDoc}
	 *
	 * Not used.
	 */
	@Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

	/**
	 * {@inheritDoc}
	 *
	 * Not used.
	 */
	@Override public void onActivityDestroyed(Activity activity) { }
}
