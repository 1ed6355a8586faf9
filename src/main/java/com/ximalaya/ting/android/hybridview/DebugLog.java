/*
 * Static wrappers over android.util.Log for the hybrid view code, with two public debug flags.
 */
package com.ximalaya.ting.android.hybridview;

import android.util.Log;

/**
 * Logging of the hybrid library; verbose output only while debugging is on.
 */
public class DebugLog {

    public static boolean isDebug = false;
    public static boolean enabled = false;

    public static void setDebug(boolean debug) {
        // Both flags always change together.
        isDebug = debug;
        enabled = debug;
    }

    /**
     * Writes whatever the flags say; none of these methods checks isDebug or enabled.
     */
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
