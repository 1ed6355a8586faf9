/*
 * Gives the network layer device details by delegating to DeviceInfoUtil, or to Build for the
 * model.
 */
package com.ximalaya.kidknowledge.utils;

import android.content.Context;
import android.os.Build;

/**
 * The device facts the network layer asks for, read through DeviceInfoUtil.
 */
public class DeviceUtils {

    public static String getDeviceUserAgent(Context context) {
        return DeviceInfoUtil.getUserAgent(context);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceToken(Context context) {
        return DeviceInfoUtil.getDeviceToken(context);
    }

    /**
     * Returns ANDROID_ID, or the device token when ANDROID_ID is empty.
     */
    public static String getDeviceId(Context context) {
        return DeviceInfoUtil.getDeviceId(context);
    }
}
