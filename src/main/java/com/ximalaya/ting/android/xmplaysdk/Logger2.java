/*
 * Thin static wrappers that write player messages to Android's log at info or error level, under
 * the tag the caller passes.
 */
package com.ximalaya.ting.android.xmplaysdk;

import android.util.Log;

/**
 * Log output of the player library.
 */
public final class Logger2 {
    private Logger2() {
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
