/*
 * Turns a delete broadcast into a local observer callback. The intent's serialized payload is read
 * and type-checked, then forwarded only when its map id is listed in ObserverStore.deleteKeys and
 * ObserverManager holds a KVObserver for that id among its delete observers.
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
 * Delete 操作广播
 */
public class DeleteBroadCastReceiver extends BroadcastReceiver {

    public static final String ACTION_DELETE = "MMKV_BROADCAST_ACTION_DELETE";
    private static final String TAG = "XmMMKV_DeleteBroadCastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Object extra;
        try {
            // Reading a serializable extra can throw when its contents cannot be unpacked, so any
            // runtime failure just drops the broadcast.
            extra = intent.getSerializableExtra("KV_Serializable");
        } catch (RuntimeException e) {
            return;
        }
        if (!(extra instanceof KVSerializable)) {
            return;
        }
        KVSerializable serializable = (KVSerializable) extra;

        String mapId = serializable.mapId;
        // A null map id, or one this process has not registered for deletes, is ignored.
        if (mapId != null && ObserverStore.deleteKeys.contains(mapId)) {
            Object observer = ObserverManager.getInstance().getDeleteObservers().get(mapId);
            // The instanceof test also rejects a null lookup, so an id in the key set without a
            // matching observer causes no call.
            if (observer instanceof KVObserver) {
                KVObserver KVDeleteEvent = (KVObserver) observer;
                KVDeleteEvent.onChanged(mapId, serializable.key, serializable.value);
            }
        }
    }
}
