/*
 * A process-wide singleton that forwards cache events, as a key plus a parameter map, to at most
 * one listener. Setting a new listener replaces the old one, and events with no listener set are
 * dropped.
 */
package com.ximalaya.ting.android.hybridview.stats;

import java.util.Map;

public class CacheEventDispatcher {
    private CacheEventListener listener;

    private static class Holder {
        private static final CacheEventDispatcher INSTANCE = new CacheEventDispatcher();
    }
    public static CacheEventDispatcher getInstance() {
        return CacheEventDispatcher.Holder.INSTANCE;
    }

    private CacheEventDispatcher() {
    }

    public void setListener(CacheEventListener listener) {
        this.listener = listener;
    }

    public void dispatch(String key, Map<String, Object> params) {
        // Copying the field into a local keeps a concurrent setListener(null) between the null
        // check and the call from causing a NullPointerException.
        CacheEventListener listener = this.listener;
        if (listener != null) {
            listener.onEvent(key, params);
        }
    }

    public interface CacheEventListener {
        void onEvent(String key, Map<String, Object> params);
    }
}
