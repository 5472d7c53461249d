/*
 * Runs remote config polling on one background thread. schedulePoll submits one immediate
 * RemoteConfigTask and then schedules repeating tasks every RCS_POLL_INTERVAL_MILLIS. A config
 * observer calls schedulePoll again whenever the poll interval or the RCS_ENABLED flag changes.
 * All tasks share one ConditionChecker and the "WTRcs" PrefStore, where RemoteConfigTask keeps the
 * config version and the metadata hash.
 */
package com.c.a.tracking;

import android.content.Context;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class RemoteConfigPoller {
    /**
     * With a single thread, the immediate poll and the periodic polls run one after another and
     * never overlap.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final Tracker tracker;
    private final Context context;
    private final ConfigManager settings;
    private final ConditionChecker conditionChecker;
    private final PrefStore prefs;
    /**
     * Holds the current periodic schedule so it can be cancelled when the settings change.
     */
    private ScheduledFuture pollFuture;

    protected RemoteConfigPoller(final Tracker tracker,
                                 final ConditionChecker conditionChecker) {
        this.tracker = tracker;
        this.settings = tracker.getConfigManager();
        this.context = tracker.getContext();
        this.conditionChecker = conditionChecker;
        this.prefs = new PrefStore("WTRcs", this.context);

        schedulePoll();

        settings.addObserver(new Observer() {
            @Override
            public void update(final Observable observable,
                               final Object data) {
                // Assumes each notification from the config manager carries the ConfigKey that
                // changed.
                final ConfigKey key = (ConfigKey) data;

                if (key == ConfigKey.RCS_POLL_INTERVAL_MILLIS ||
                        key == ConfigKey.RCS_ENABLED) {
                    schedulePoll();
                }
            }
        });
    }

    private void schedulePoll() {
        if (this.pollFuture != null) {
            // cancel(false) lets a poll that is already running finish but stops later runs; the
            // one-off immediate task is not tracked here.
            this.pollFuture.cancel(false);
        }

        // When RCS is disabled, this method only cancels the old schedule.
        if ((Boolean) ConfigKey.RCS_ENABLED.getValue()) {
            // The Runnable cast selects submit(Runnable), because the task implements both
            // Runnable and Callable.
            this.executor.submit((Runnable) new RemoteConfigTask(this.tracker,
                    this.context,
                    settings,
                    this.conditionChecker,
                    this.prefs));

            // The first periodic run waits one interval after the immediate poll: with 3600000,
            // polls run at once, then after 1 hour, 2 hours, and so on.
            final int interval = (Integer) ConfigKey.RCS_POLL_INTERVAL_MILLIS.getValue();
            this.pollFuture = this.executor.scheduleAtFixedRate(new RemoteConfigTask(this.tracker,
                            this.context,
                            settings,
                            this.conditionChecker,
                            this.prefs),
                    interval,
                    interval,
                    TimeUnit.MILLISECONDS);
        }
    }
}
