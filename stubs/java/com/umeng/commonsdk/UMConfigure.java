package com.umeng.commonsdk;

import android.content.Context;

/** Stands in for Umeng's common SDK set-up (not served): nothing to report to. */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
