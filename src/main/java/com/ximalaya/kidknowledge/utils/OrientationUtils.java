package com.ximalaya.kidknowledge.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import java.lang.reflect.Field;

/**
 * Android 8.0 refuses a translucent activity that asks for a fixed orientation; clearing the
 * orientation the activity was declared with lets it start.
 */
public class OrientationUtils {

    /** True when the activity's declared orientation was cleared. */
    public static boolean fixOrientation(Activity activity) {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
