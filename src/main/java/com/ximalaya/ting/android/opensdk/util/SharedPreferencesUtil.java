/*
 * Wraps the "ting_data" preference store and keeps one shared static instance of it.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;

public class SharedPreferencesUtil extends BaseSharedPreferencesUtil {

    private static SharedPreferencesUtil instance;

    public SharedPreferencesUtil(Context mContext, String name) {
        super(mContext, name);
    }

    /**
     * Created lazily on the first call; later calls ignore ctx and return the stored instance.
     */
    public static SharedPreferencesUtil getInstance(Context ctx) {
        if (instance == null)
            instance = new SharedPreferencesUtil(ctx, "ting_data");
        return instance;
    }

    /**
     * Always builds a new instance and replaces the shared one.
     */
    public static SharedPreferencesUtil getInstanceForPlayer(Context ctx) {
        instance = new SharedPreferencesUtil(ctx, "ting_data");
        return instance;
    }

}
