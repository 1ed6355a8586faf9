/*
 * Obtains the device OAID from the identifier SDK on a background task and caches it both in
 * shared preferences and in a static field. initOaid skips the work when the last recorded attempt
 * is under a day old. getOaid returns the static copy first and otherwise reloads the stored
 * value, which may be empty until an attempt has succeeded.
 */
package com.ximalaya.kidknowledge.utils;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.xmgrowth.GrowthManager;

public class OaidHelper {

    private static String OAID_KEY = "mmkv_key_oadi_value";
    private static String OAID_INIT_TIME_KEY = "mmkv_key_oadi_init_last_time";

    private static SharedPreferencesUtil sharedPreferences = SharedPreferencesUtil.getInstance(MainApplication.getInstance());

    private static String cachedOaid = "";

    public static void initOaid(Context context) {
        // A non-positive value means no attempt has been recorded and lets initialisation run.
        long time = sharedPreferences.getLong(OAID_INIT_TIME_KEY);
        // Initialise at most once a day
        if (time > 0 && (System.currentTimeMillis() - time < 24*60*60*1000)) {
            return;
        }
        MyAsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The timestamp is saved only when the supplier reports support, even if the
                    // OAID is empty, so an unsupported device tries again on every call. An
                    // exception from InitSdk also records the time, which holds off retries for a
                    // day.
                    MdidSdkHelper.InitSdk(context, false, new IIdentifierListener() {
                        @Override
                        public void OnSupport(boolean isSupport, IdSupplier supplier) {
                            if (supplier != null && supplier.isSupported()) {
                                String oaid = supplier.getOAID();
                                if (!TextUtils.isEmpty(oaid)) {
                                    sharedPreferences.saveString(OAID_KEY, oaid);
                                    cachedOaid = oaid;
                                }

                                // Refreshed after each supported result, whether or not an id was
                                // obtained.
                                GrowthManager.INSTANCE.refresh(context);
                                sharedPreferences.saveLong(OAID_INIT_TIME_KEY, System.currentTimeMillis());
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    sharedPreferences.saveLong(OAID_INIT_TIME_KEY, System.currentTimeMillis());
                }
            }
        });
    }

    public static String getOaid() {
        if (!TextUtils.isEmpty(cachedOaid)) {
            return cachedOaid;
        }
        cachedOaid = sharedPreferences.getString(OAID_KEY);
        return cachedOaid;
    }

}
