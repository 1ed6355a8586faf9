package com.ximalaya.ting.android.util;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * One background thread, started on first use, whose looper runs the http cache's work.
 */
public class ThreadHelper {

    private static HandlerThread thread;

    public static synchronized Looper getLooper() {
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread("http-cache");
            thread.start();
        }
        return thread.getLooper();
    }
}
