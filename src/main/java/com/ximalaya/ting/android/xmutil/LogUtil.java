/*
 * Wraps android.util.Log behind one switch. Every method checks sEnabled before writing, and the
 * long-named variants and log(tag, msg) forward to the short ones. log(Object) picks the path by
 * the argument's type.
 */
package com.ximalaya.ting.android.xmutil;

import android.util.Log;

/**
 * Logging front of the app: debug output goes to logcat only while logging is on.
 */
public class LogUtil {
    private static final String DEFAULT_TAG = "XmLog";
    /**
     * On by default. volatile makes a setEnabled call on one thread visible to loggers on others.
     */
    private static volatile boolean sEnabled = true;

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static boolean isEnabled() {
        return sEnabled;
    }

    private static String text(Object msg) {
        // A null message is logged as the text "null" rather than throwing.
        return String.valueOf(msg);
    }

    public static void d(String tag, Object msg) {
        if (sEnabled) Log.d(tag, text(msg));
    }

    public static void debug(String tag, Object msg) {
        d(tag, msg);
    }

    public static void i(String tag, Object msg) {
        if (sEnabled) Log.i(tag, text(msg));
    }

    public static void info(String tag, Object msg) {
        i(tag, msg);
    }

    public static void w(String tag, Object msg) {
        if (sEnabled) Log.w(tag, text(msg));
    }

    public static void warn(String tag, Object msg) {
        w(tag, msg);
    }

    public static void e(String tag, Object msg) {
        if (sEnabled) Log.e(tag, text(msg));
    }

    public static void e(String tag, Object msg, Throwable throwable) {
        if (sEnabled) Log.e(tag, text(msg), throwable);
    }

    public static void error(String tag, Object msg) {
        e(tag, msg);
    }

    public static void log(String tag, Object msg) {
        d(tag, msg);
    }

    public static void log(Object msg) {
        // Throwables are logged at error level with their stack trace under the default tag;
        // anything else goes to debug.
        if (msg instanceof Throwable) {
            logException((Throwable) msg);
        } else {
            d(DEFAULT_TAG, msg);
        }
    }

    public static void logException(Throwable throwable) {
        // A null throwable is ignored.
        if (sEnabled && throwable != null) Log.e(DEFAULT_TAG, throwable.getMessage(), throwable);
    }
}
