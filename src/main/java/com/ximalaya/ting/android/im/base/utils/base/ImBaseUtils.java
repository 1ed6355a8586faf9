package com.ximalaya.ting.android.im.base.utils.base;

import android.content.Context;
import android.os.Build;

import java.util.concurrent.atomic.AtomicLong;

public class ImBaseUtils {
    private static final AtomicLong sLastUniqueId = new AtomicLong(System.currentTimeMillis());

    /** A positive id, different on every call, that pairs a request with its answer. */
    public static long getMsgUniqueId() {
        return sLastUniqueId.incrementAndGet();
    }

    public static String geDeviceInfo(Context context) {
        return "android_" + Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.VERSION.SDK_INT;
    }
}
