/*
 * A ThreadPoolExecutor with standard pool behaviour that adds PureLog debug lines around each
 * task. One line before the task names the worker thread; another after the task finishes,
 * including when it throws.
 */
package com.mob.secverify.executor;

import com.mob.secverify.log.PureLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ConfigThreadPool extends ThreadPoolExecutor {
    public ConfigThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        // The thread name is joined to the message text with no separator between them.
        PureLog.getInstance().d("[SecPure] ==>%s", t.getName() + "start Obtain config from server");
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // The task's Throwable is not logged, so a failed task prints the same line as a
        // successful one.
        PureLog.getInstance().d("[SecPure] ==>%s", "config thread finsh execute");

    }
}
