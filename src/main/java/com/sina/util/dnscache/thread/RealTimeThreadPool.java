/*
 * A shared executor for background work such as the speed tests.
 */
package com.sina.util.dnscache.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The pool the speed tests run on: two threads, tasks beyond a short queue are dropped. */
public class RealTimeThreadPool {
    private static volatile RealTimeThreadPool instance;
    /**
     * It holds at most 2 running and 16 queued tasks; further tasks are silently discarded, with
     * no exception.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(16), new ThreadPoolExecutor.DiscardPolicy());

    private RealTimeThreadPool() {
        // Idle core threads also end after 30 seconds, so a quiet pool holds no threads.
        executor.allowCoreThreadTimeOut(true);
    }

    public static RealTimeThreadPool getInstance() {
        if (instance == null) {
            synchronized (RealTimeThreadPool.class) {
                if (instance == null) {
                    instance = new RealTimeThreadPool();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
