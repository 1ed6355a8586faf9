/*
 * Forwards save broadcasts to the local save observer. The intent's KVSerializable payload is
 * unpacked and checked, and it is delivered only when its map id appears in ObserverStore.saveKeys
 * and ObserverManager's save observers map that id to a KVObserver.
 */
package com.ximalaya.ting.android.xmlymmkv.broadcast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ximalaya.ting.android.xmlymmkv.observer.ObserverManager;
import com.ximalaya.ting.android.xmlymmkv.observer.KVObserver;
import com.ximalaya.ting.android.xmlymmkv.broadcast.store.ObserverStore;
import com.ximalaya.ting.android.xmlymmkv.broadcast.KVSerializable;

/**
 * Save 操作广播
 */
public class SaveBroadCastReceiver extends BroadcastReceiver {
    public final static String ACTION_SAVE = "MMKV_BROADCAST_ACTION_SAVE";

    private static final String TAG = "XmMMKV_SaveBroadCastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Object extra;
        try {
            // Any runtime failure while unpacking the extra, such as an unreadable serialized
            // class, silently discards the broadcast.
            extra = intent.getSerializableExtra("KV_Serializable");
        } catch (RuntimeException e) {
            return;
        }
        if (!(extra instanceof KVSerializable)) {
            return;
        }
        KVSerializable serializable = (KVSerializable) extra;

        String mapId = serializable.mapId;
        // Ids this process never registered for saves, and null ids, stop here.
        if (mapId != null && ObserverStore.saveKeys.contains(mapId)) {
            Object observer = ObserverManager.getInstance().getSaveObservers().get(mapId);
            // A missing entry fails instanceof as well, so no callback runs without a registered
            // observer.
            if (observer instanceof KVObserver) {
                KVObserver KVSaveEvent = (KVObserver) observer;
                KVSaveEvent.onChanged(mapId, serializable.key, serializable.value);
            }
        }
    }
}
