package com.c.a.tracking;

import android.content.Context;

import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Determines the session parameters for an event based on previous events. Maintains session ID state between app launches.
 * Calculates session and first-party parameter values, which are as follows:
 *
 * <ul>
 * <li>{@code wt.co_f}: First-party cookie</li>
 * <li>{@code wt.vt_sid}: Visitor's session ID</li>
 * <li>{@code wt.vt_f}: First Visit?</li>
 * <li>{@code wt.vt_f_s}: First Visit Session?</li>
 * <li>{@code wt.vt_f_d}: First Visit Today?</li>
 * <li>{@code wt.vt_f_tlh}: Time Last Hit</li>
 * <li>{@code wt.vtvs}: Visit Time Visit Start</li>
 * <li>{@code wt.vtid}: Visitor ID</li>
 * </ul>
 */
class SessionTracker {
    private final Context context;
    private final PrefStore prefs;
    private long sessionStart;
    private long lastEventTime;
    private String visitorId;

    // mutable config settings
    private TimeZone timeZone;
    private long maxSessionMillis;
    private long sessionTimeoutMillis;

    /**
     * Initializes a new instance of the {@code SessionTracker} class and adds it to the config observers list.
     *
     * @param sharedContext the application context
     * @param config        the configuration
     */
    @SuppressWarnings("deprecation")
    protected SessionTracker(final Context sharedContext, final ConfigManager config) {
        this.context = sharedContext;
        this.prefs = new PrefStore("WTSession", this.context);

        loadSession();

        this.maxSessionMillis = (Integer) ConfigKey.MAX_SESSION_MILLIS.getValue();
        this.sessionTimeoutMillis = (Integer) ConfigKey.SESSION_TIMEOUT_MILLIS.getValue();
        this.timeZone = parseTimeZone(ConfigKey.TIMEZONE.getStringValue());

        config.addObserver(new Observer() {
            @Override
            public void update(final Observable observable, final Object data) {
                if (data == ConfigKey.TIMEZONE) {
                    SessionTracker.this.timeZone = parseTimeZone(ConfigKey.TIMEZONE.getStringValue());
                } else if (data == ConfigKey.MAX_SESSION_MILLIS) {
                    SessionTracker.this.maxSessionMillis = (Integer) ConfigKey.MAX_SESSION_MILLIS.getValue();
                } else if (data == ConfigKey.SESSION_TIMEOUT_MILLIS) {
                    SessionTracker.this.sessionTimeoutMillis = (Integer) ConfigKey.SESSION_TIMEOUT_MILLIS.getValue();
                }
            }
        });
    }

    /**
     * Calculates the session parameters for the current event and updates the QueryMap accordingly.
     *
     * @param event the query builder for the current event
     */
    protected void applySession(final QueryMap event) {
        // The event timestamp wt.ets is required; it drives every session value below.
        if (!event.containsKey("wt.ets")) {
            throw new IllegalStateException("Event does not contain wt.ets");
        }

        // A non-numeric wt.ets throws NumberFormatException.
        final long eventTime = Long.valueOf(event.getValue("wt.ets"));

        // A zero start means no saved session, so this is treated as a first visit.
        if (this.sessionStart == 0) {
            setSessionStart(eventTime);

            event.storeValue("wt.vt_f", "1");
            event.storeValue("wt.vt_f_s", "1");
            event.storeValue("wt.vt_f_d", "1");
            event.storeValue("wt.vt_f_tlh", "0");
        } else {
            // Carries the previous event time before it is replaced below.
            event.storeValue("wt.vt_f_tlh", String.valueOf(this.lastEventTime));

            // A new session starts after SESSION_TIMEOUT_MILLIS of inactivity or once the session
            // reaches MAX_SESSION_MILLIS.
            if (eventTime - this.lastEventTime >= this.sessionTimeoutMillis ||
                    eventTime - this.sessionStart >= this.maxSessionMillis) {
                setSessionStart(eventTime);
                event.storeValue("wt.vt_f_s", "1");
            }

            final Calendar c = Calendar.getInstance(this.timeZone);

            c.setTimeInMillis(this.lastEventTime);
            final int lastYear = c.get(Calendar.YEAR);
            final int lastDay = c.get(Calendar.DAY_OF_YEAR);

            c.setTimeInMillis(eventTime);

            // Both day of year and year are compared, so the same day number in different years
            // still counts as a new day.
            if (lastDay != c.get(Calendar.DAY_OF_YEAR) || lastYear != c.get(Calendar.YEAR)) {
                event.storeValue("wt.vt_f_d", "1");
            }
        }

        // Because storeValue never overwrites, fields already on the event win over the values set
        // here.
        setLastEvent(eventTime);
        event.storeValue("wt.vtvs", String.valueOf(this.sessionStart));
        // The session ID is the visitor ID plus the session start, e.g. "abc.1700000000000".
        event.storeValue("wt.vt_sid", this.visitorId + "." + this.sessionStart);
        event.storeValue("wt.co_f", this.visitorId);
        event.storeValue("wt.vtid", this.visitorId);
    }

    private void loadSession() {
        // Load session ID
        if (this.prefs.hasKey("session start") && this.prefs.hasKey("last event")) {
            // Both values must be present; with only one, the session restarts from scratch.
            this.sessionStart = Long.valueOf(this.prefs.getString("session start"));
            this.lastEventTime = Long.valueOf(this.prefs.getString("last event"));
        } else {
            this.sessionStart = 0;
            this.lastEventTime = 0;
        }

        // Load visitor ID
        if (this.prefs.hasKey("visitor id")) {
            this.visitorId = this.prefs.getString("visitor id");
        } else {
            // A random visitor ID is made once and persisted, so it survives restarts.
            setVisitorId(UUID.randomUUID().toString());
        }
    }

    protected void setSessionStart(final long timestamp) {
        this.sessionStart = timestamp;
        this.prefs.setString("session start", String.valueOf(timestamp));
    }

    protected void setLastEvent(final long timestamp) {
        this.lastEventTime = timestamp;
        this.prefs.setString("last event", String.valueOf(timestamp));
    }

    protected void setVisitorId(final String id) {
        this.visitorId = id;
        this.prefs.setString("visitor id", id);
    }

    private TimeZone parseTimeZone(final String timeZoneStr) {
        // A zone string like "5" becomes "GMT+5", while "-3" becomes "GMT-3".
        return TimeZone.getTimeZone("GMT" + (timeZoneStr.startsWith("-") ? "" : "+") + timeZoneStr);
    }
}
