/*
 * Runs tasks on a shared cached thread pool, or on a Handler's thread, running them inline when
 * the caller is already on that thread.
 */
package com.ximalaya.ting.android.hybridview.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

    /**
     * Idle threads are reused, and a new thread is created whenever none is free.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Runs at once when already on the handler's thread, otherwise posts to it.
     */
    public static void post(Runnable runnable, Handler handler) {
        // Inline means the task has finished before post returns when called on the handler's own
        // thread; from any other thread it only runs later.
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public static void post(Runnable runnable) {
        post(runnable, new Handler(Looper.getMainLooper()));
    }

    public static void runOnHandler(Runnable runnable, Handler handler) {
        post(runnable, handler);
    }
}
