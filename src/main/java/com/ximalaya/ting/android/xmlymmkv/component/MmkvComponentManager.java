package com.ximalaya.ting.android.xmlymmkv.component;

import android.content.Context;
import android.os.Process;

import com.tencent.mmkv.MMKV;
import com.ximalaya.ting.android.xmlymmkv.broadcast.BroadcastReceiverHelper;
import com.ximalaya.ting.android.xmlymmkv.callback.RemoteCallback;
import com.ximalaya.ting.android.xmlymmkv.listener.ChangeType;

import java.nio.charset.StandardCharsets;

/**
 * Joins the stores to the change receivers and to the centre's callbacks: a change of a cared key is told to
 * every registered RemoteCallback with this process's pid, the time and the key's current value.
 */
public class MmkvComponentManager {
    private static volatile MmkvComponentManager instance;
    private BroadcastReceiverHelper receiverHelper;

    public static MmkvComponentManager getInstance() {
        if (instance == null) {
            synchronized (MmkvComponentManager.class) {
                if (instance == null) {
                    instance = new MmkvComponentManager();
                }
            }
        }
        return instance;
    }

    private MmkvComponentManager() {
    }

    public synchronized void registerReceivers(Context context) {
        if (receiverHelper == null) {
            receiverHelper = new BroadcastReceiverHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            receiverHelper.registerAll();
            receiverHelper.registerRefresh();
        }
    }

    public void notifyIfCared(String storeName, String key, ChangeType type) {
        if (key != null && MmkvValueInfoCentreService.isCared(key)) {
            dispatchChange(storeName, key, type, false);
        }
    }

    /** Tells the callbacks of a change; without force only cared keys are told. Returns whether any callback was told. */
    public boolean dispatchChange(String storeName, String key, ChangeType type, boolean force) {
        if (!force && !MmkvValueInfoCentreService.isCared(key)) {
            return false;
        }
        if (MmkvValueInfoCentreService.getListeners().isEmpty()) {
            return false;
        }
        byte[] current = MMKV.getRootDir() == null ? null
                : MMKV.mmkvWithID(storeName, MMKV.MULTI_PROCESS_MODE).decodeBytes(key);
        String value = current == null ? null : new String(current, StandardCharsets.UTF_8);
        int pid = Process.myPid();
        long now = System.currentTimeMillis();
        for (RemoteCallback callback : MmkvValueInfoCentreService.getListeners()) {
            switch (type) {
                case SAVE:
                    callback.notifySave(pid, now, key, value);
                    break;
                case DELETE:
                    callback.notifyDelete(pid, now, key, value);
                    break;
                default:
                    callback.notifyUpdate(pid, now, key, value);
                    break;
            }
        }
        return true;
    }
}
