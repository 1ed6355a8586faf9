package com.ximalaya.kidknowledge.pages.common;

import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * The device facts a web page asks for: screen size in dp, pixel ratio, brand, model and SDK level.
 */
public class DeviceInfo {

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        DisplayMetrics dm = metrics();
        return Math.round(dm.widthPixels / dm.density);
    }

    public static int getScreenHeight() {
        DisplayMetrics dm = metrics();
        return Math.round(dm.heightPixels / dm.density);
    }

    public static float getDensity() {
        return metrics().density;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
