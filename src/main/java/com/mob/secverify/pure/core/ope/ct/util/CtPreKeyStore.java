/*
 * Persists the pre-verify access code under one key in the "Sec_Pure_Ct" preferences opened by the
 * static block; a missing entry reads as "", and writing null or "" removes the entry.
 */
package com.mob.secverify.pure.core.ope.ct.util;

import android.text.TextUtils;

import com.mob.secverify.pure.store.PrefStore;

public class CtPreKeyStore extends PrefStore {

    static {
        prefs.open("Sec_Pure_Ct", 1);
    }

    public static String getPreKey() {
        String key = prefs.getString("ct_pre_key");
        if (TextUtils.isEmpty(key)) {
            return "";
        } else {
            return key;
        }
    }

    public static void setPreKey(String key) {
        if (TextUtils.isEmpty(key)) {
            prefs.remove("ct_pre_key");
        } else {
            prefs.putString("ct_pre_key", key);
        }
    }

}
