package com.ximalaya.kidknowledge.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * An Handler allows you to send and process Message and Runnable objects associated with a thread's MessageQueue, using a weak reference MessageListener.
 */
public class WeakHandler extends Handler {
    /**
     * Held weakly so that queued messages do not keep the listener reachable after everything else
     * has released it.
     */
    private WeakReference<MessageListener> listener;

    public interface MessageListener {
        void onMessage(Message msg);
    }

    /**
     * Default constructor associates this handler with the Looper for the current thread.
     * <p>
     * If this thread does not have a looper, this handler won't be able to receive messages so an exception is thrown.
     */
    public WeakHandler(MessageListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // A message that arrives after the listener has been collected is dropped without notice.
        MessageListener courseListener = listener.get();
        if (courseListener != null) {
            courseListener.onMessage(msg);
        }
    }
}
