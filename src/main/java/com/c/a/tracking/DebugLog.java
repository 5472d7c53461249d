/*
 * Sends messages to logcat under the tag "WT", but only while ConfigKey.DEBUG is true; otherwise
 * every call does nothing.
 */
package com.c.a.tracking;

import android.util.Log;

/**
 * Simple logger that writes to logcat when DEBUG=true.
 */
class DebugLog {
    protected static void logDebug(final String message) {
        if ((Boolean) ConfigKey.DEBUG.getValue()) {
            Log.d("WT", message);
        }
    }

    protected static void logError(final String message) {
        if ((Boolean) ConfigKey.DEBUG.getValue()) {
            Log.e("WT", message);
        }
    }

    /**
     * Passes the throwable to Log.e so its stack trace is printed.
     */
    protected static void logException(final String message,
                                       final Throwable t) {
        if ((Boolean) ConfigKey.DEBUG.getValue()) {
            Log.e("WT", message, t);
        }
    }

    protected static void info(final String message) {
        if ((Boolean) ConfigKey.DEBUG.getValue()) {
            Log.i("WT", message);
        }
    }
}
