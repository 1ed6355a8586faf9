/*
 * Fans each connectivity broadcast out to listeners kept in one static list, which every receiver
 * instance shares; register ignores nulls and duplicates.
 */
package com.ximalaya.ting.android.im.base.netwatcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connectivity broadcasts, handed to every registered listener.
 */
public class XChatNetChangeReceiver extends BroadcastReceiver {
    public interface INetWorkChangeListener {
        void onReceive(Context context, Intent intent);
    }

    /**
     * Copy-on-write, so a listener may register or unregister while onReceive is looping; each
     * loop runs over the snapshot taken when it began.
     */
    private static final List<INetWorkChangeListener> sListeners = new CopyOnWriteArrayList<>();

    public static void register(INetWorkChangeListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void unRegister(INetWorkChangeListener listener) {
        // Removing a listener that was never registered does nothing.
        sListeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Listeners run one after another on the thread that delivered the broadcast, so a slow
        // listener delays the rest.
        for (INetWorkChangeListener listener : sListeners) {
            listener.onReceive(context, intent);
        }
    }
}
