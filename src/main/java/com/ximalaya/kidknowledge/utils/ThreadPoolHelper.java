/*
 * Runs short background tasks on one process-wide pool. Its size is the processor count clamped to
 * 2 to 4: 8 processors give 4 threads, 1 gives 2. Core and maximum sizes are equal and the queue
 * is unbounded, so extra tasks wait in the queue instead of starting threads.
 */
package com.ximalaya.kidknowledge.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One shared pool for short background work (disk reads, account and cookie lookups). Threads
 * above the core size end after 30 s idle.
 */
public class ThreadPoolHelper {
    private static final ThreadPoolHelper INSTANCE = new ThreadPoolHelper();

    private final ExecutorService executor;

    private ThreadPoolHelper() {
        int cores = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));
        final AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = runnable -> {
            Thread thread = new Thread(runnable, "kid-pool-" + count.incrementAndGet());
            // Daemon threads do not keep the process alive on their own.
            thread.setDaemon(true);
            return thread;
        };
        ThreadPoolExecutor pool = new ThreadPoolExecutor(cores, cores, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), factory);
        // Lets even core threads stop after 30 s idle, so an idle pool holds no threads.
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    public static ThreadPoolHelper getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
