/*
 * Wraps android.util.Log behind one static threshold: a call writes only when its level is at or
 * above the level set through setLevel. The threshold starts at LEVEL_NONE, so nothing is written
 * until setLevel lowers it.
 */
package com.ximalaya.ting.android.xmtrace.util;

import android.util.Log;

public class TraceLog {
    public static final int LEVEL_VERBOSE = Log.VERBOSE;//2
    public static final int LEVEL_DEBUG = Log.DEBUG;//3
    public static final int LEVEL_INFO = Log.INFO;//4
    public static final int LEVEL_WARN = Log.WARN;//5
    public static final int LEVEL_ERROR = Log.ERROR;//6
    /**
     * Higher than every Android level, so with this threshold isLoggable is false for every call.
     */
    public static final int LEVEL_NONE = Integer.MAX_VALUE;

    private static int level = LEVEL_NONE;

    /**
     * Any int is accepted; a value at or below LEVEL_VERBOSE enables every level.
     */
    public static void setLevel(int level) {
        TraceLog.level = level;
    }

    public static void verbose(String tag, String message) {
        if (isLoggable(LEVEL_VERBOSE)) {
            // Appending "" turns a null message into the text "null".
            Log.v(tag, message + "");
        }
    }

    public static void verbose(String tag, String message, Throwable tr) {
        if (isLoggable(LEVEL_VERBOSE)) {
            Log.v(tag, message + "", tr);
        }
    }

    public static void debug(String tag, String message) {
        if (isLoggable(LEVEL_DEBUG)) {
            Log.d(tag, message + "");
        }
    }

    public static void debug(String tag, String message, Throwable tr) {
        if (isLoggable(LEVEL_DEBUG)) {
            Log.d(tag, message + "", tr);
        }
    }

    public static void info(String tag, String message) {
        if (isLoggable(LEVEL_INFO)) {
            Log.i(tag, message + "");
        }
    }

    public static void info(String tag, String message, Throwable tr) {
        if (isLoggable(LEVEL_INFO)) {
            Log.i(tag, message + "", tr);
        }
    }

    public static void warn(String tag, String message) {
        if (isLoggable(LEVEL_WARN)) {
            Log.w(tag, message + "");
        }
    }

    public static void warn(String tag, String message, Throwable tr) {
        if (isLoggable(LEVEL_WARN)) {
            Log.w(tag, message + "", tr);
        }
    }

    public static void error(String tag, String message) {
        if (isLoggable(LEVEL_ERROR)) {
            Log.e(tag, message + "");
        }
    }

    public static void error(String tag, String message, Throwable tr) {
        if (isLoggable(LEVEL_ERROR)) {
            Log.e(tag, message + "", tr);
        }
    }

    /**
     * wtf calls share the ERROR threshold, so they log exactly when error would.
     */
    public static void wtf(String tag, String message) {
        if (isLoggable(LEVEL_ERROR)) {
            Log.wtf(tag, message + "");
        }
    }

    public static void wtf(String tag, String message, Throwable tr) {
        if (isLoggable(LEVEL_ERROR)) {
            Log.wtf(tag, message + "", tr);
        }
    }

    /**
     * Compares the configured threshold with the call's level. Example: after
     * setLevel(LEVEL_WARN), warn (5) and error (6) log while debug (3) does not.
     */
    private static boolean isLoggable(int level) {
        return TraceLog.level <= level;
    }
}
