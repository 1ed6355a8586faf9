/*
 * Caches one MmkvUtil per store name. initManager records an application context once. getInstance
 * registers the named store with the inherited MmkvPreferences machinery if it is missing, then
 * builds and caches a wrapper that takes that store from the shared stores lookup. Both static
 * methods are synchronized, so two threads asking for the same new name get the same instance.
 */
package com.ximalaya.ting.android.xmlymmkv.cache;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One preferences object per named store: initManager once with the application context, then getInstance(name).
 */
public class MmkvUtil extends MmkvPreferences {

    private static Context appContext;
    private static final Map<String, MmkvUtil> instances = new ConcurrentHashMap<>();

    private MmkvUtil(Context context, String storeName) {
        super(context);
        // The store must already be registered; getInstance guarantees this before calling the
        // constructor.
        store = stores.get(storeName);
    }

    public static synchronized void initManager(Context context) {
        // Only the first non-null context is kept, preferring its application context so no
        // activity is held. Later calls change nothing.
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static synchronized MmkvUtil getInstance(String storeName) {
        MmkvUtil util = instances.get(storeName);
        if (util == null) {
            // This throws only for a name not yet cached; wrappers built earlier are still
            // returned.
            if (appContext == null) {
                throw new IllegalStateException("MmkvUtil.initManager(context) must come first");
            }
            // A store registered elsewhere is reused, not registered a second time.
            if (!stores.containsKey(storeName)) {
                registerStore(appContext, storeName, null);
            }
            util = new MmkvUtil(appContext, storeName);
            instances.put(storeName, util);
        }
        return util;
    }
}
