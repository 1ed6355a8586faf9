/*
 * Keeps static, process-local state: a copy-on-write list of callbacks and a synchronized set of
 * cared keys. MmkvComponentManager reads both to decide whether to notify and whom.
 * tryStartService remembers the class it started, so tryStopService can stop it without being told
 * the class again. The service has no binding, and START_STICKY asks the system to restart it
 * after it is killed.
 */
package com.ximalaya.ting.android.xmlymmkv.component;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ximalaya.ting.android.xmlymmkv.callback.RemoteCallback;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Centre of value-change notices: holds the keys callers care about and the callbacks told of their changes.
 * Apps start it through a subclass declared in their manifest.
 */
public class MmkvValueInfoCentreService extends Service {

    private static final List<RemoteCallback> listeners = new CopyOnWriteArrayList<>();
    private static final Set<String> caredKeys = Collections.synchronizedSet(new HashSet<String>());
    private static Class<? extends MmkvValueInfoCentreService> startedClass;

    public static boolean tryStartService(Context context, Class<? extends MmkvValueInfoCentreService> clz) {
        // A null ComponentName, meaning no such service, counts as failure, and so does a
        // RuntimeException such as a refused background start. Either way the remembered class
        // stays unchanged.
        try {
            ComponentName name = context.startService(new Intent(context, clz));
            if (name != null) {
                startedClass = clz;
                return true;
            }
        } catch (RuntimeException ignored) {
        }
        return false;
    }

    public static boolean tryStopService(Context context) {
        if (startedClass == null) {
            return false;
        }
        // The class is forgotten even when stopService reports nothing stopped, so a second call
        // returns false.
        boolean stopped = context.stopService(new Intent(context, startedClass));
        startedClass = null;
        return stopped;
    }

    public static void addListener(RemoteCallback callback) {
        // The copy-on-write list makes iteration during dispatch see a stable snapshot while
        // callbacks are added or removed.
        if (callback != null && !listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    public static void removeListener(RemoteCallback callback) {
        listeners.remove(callback);
    }

    public static void addCaredKeys(Context context, Set<String> keys) {
        // Keys accumulate across calls; a null set changes nothing.
        if (keys != null) {
            caredKeys.addAll(keys);
        }
    }

    public static void removeCaredKeys(Context context, Set<String> keys) {
        if (keys != null) {
            caredKeys.removeAll(keys);
        }
    }

    public static boolean isCared(String key) {
        return caredKeys.contains(key);
    }

    static List<RemoteCallback> getListeners() {
        return listeners;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; binding gives no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
