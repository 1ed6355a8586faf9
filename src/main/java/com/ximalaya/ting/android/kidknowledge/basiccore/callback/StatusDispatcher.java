/*
 * A single shared instance that StatusReporter, in the same package, calls into. Each dispatch
 * method forwards to the one stored listener and does nothing while none is set.
 */
package com.ximalaya.ting.android.kidknowledge.basiccore.callback;

/**
 * Hands each status a StatusReporter reports on to the one listener set here.
 */
public class StatusDispatcher {
    private static final StatusDispatcher INSTANCE = new StatusDispatcher();

    /**
     * Only one listener at a time: a later setListener replaces the earlier one, and null silences
     * every dispatch.
     */
    private StatusListener listener;

    public static StatusDispatcher getInstance() {
        return INSTANCE;
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    void dispatchFinished() {
        if (listener != null) {
            listener.onFinished();
        }
    }

    void dispatchResumed() {
        if (listener != null) {
            listener.onResumed();
        }
    }

    void dispatchRetry() {
        if (listener != null) {
            listener.onRetry();
        }
    }

    void dispatchCancelled() {
        if (listener != null) {
            listener.onCancelled();
        }
    }
}
