/*
 * Keeps a static list of inflate listeners without duplicates and fans each notifyInflated call
 * out to all of them in registration order, passing the view, layout id and duration.
 */
package com.ximalaya.commonaspectj;

import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InflateListenerRegistry {

    /**
     * Copy-on-write iteration walks a snapshot, so a listener may register or unregister during a
     * callback.
     */
    private static List<InflateListener> listeners = new CopyOnWriteArrayList<>();


    public static void notifyInflated(View view, int layoutId, long duration) {
        for (InflateListener listener : listeners) {
            listener.onInflated(view, layoutId, duration);
        }
    }

    public static void addListener(InflateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(InflateListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public interface InflateListener {

        void onInflated(View view, int layoutId, long duration);
    }
}
