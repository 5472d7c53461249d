package com.c.a.tracking;

import java.util.concurrent.Callable;

/**
 * Wraps {@code Runnable} and {@code Callable} with support for easier exception handling and for
 * skipping tasks while tracking is disabled.
 */
abstract class DebuggableTask<T> implements Runnable, Callable<T> {
    private boolean cancelled = false;

    @Override
    public void run() {
        executeTask();
    }

    @Override
    public T call() {
        return executeTask();
    }

    public T executeTask() {
        T result = null;

        try {
            // Tasks returning true from isBypassEnabled() are skipped while tracking is disabled
            if ((Boolean) ConfigKey.ENABLED.getValue() || !isBypassEnabled()) {
                result = performTask();

                if (getCallback() != null && !cancelled) {
                    // The result is dispatched only when a callback exists and cancel() was not
                    // called.
                    Dispatcher.getInstance().dispatch(getCallback(), result);
                }
            }
        } catch (final Throwable t) {
            // Throwable is caught so a failing task cannot kill a scheduled executor's repetition.
            DebugLog.logException("Unable to run debug task", t);
        }

        return result;
    }

    protected void cancel() {
        this.cancelled = true;
    }

    protected Dispatcher.DispatchCallback getCallback() {
        return null;
    }

    protected boolean isBypassEnabled() {
        return false;
    }

    protected abstract T performTask() throws Exception;
}
