/*
 * Runs SafeTask work away from the caller's thread on one shared static pool. The pool keeps no
 * idle core threads and hands each task straight to a thread through a SynchronousQueue, so a new
 * thread is started whenever no idle one is waiting. Idle threads end after 60 seconds. Around the
 * subclass's runTask, SafeTask sets the worker thread's uncaught-exception handler to one that
 * logs.
 */
package com.mob.secverify.pure.core.ope.cm.common;

import android.content.Context;

import com.mob.secverify.log.PureLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 用于处理异步任务，最大程度避免主线程阻塞。
 */
public class TaskExecutor {
    private static ExecutorService executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L,
            TimeUnit.SECONDS, new SynchronousQueue<Runnable>());

    public static void execute(SafeTask task) {
        executor.execute(task);
    }

    /**
     * 异常捕获线程
     */
    public static abstract class SafeTask implements Runnable {
        /**
         * Built once per task by either constructor; both build the same logging handler.
         */
        private Thread.UncaughtExceptionHandler exceptionHandler;

        protected SafeTask() {
            exceptionHandler = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    PureLog.getInstance().d(throwable, "[SecPure] ==>%s", throwable.getMessage());
                }
            };
        }

        protected SafeTask(Context context, VerifyConfig config) {
            exceptionHandler = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    PureLog.getInstance().d(throwable, "[SecPure] ==>%s", throwable.getMessage());
                }
            };
        }

        @Override
        public void run() {
            // If runTask throws, the exception leaves run and this handler logs it through PureLog
            // at debug level, and the reset below is skipped.
            Thread.currentThread().setUncaughtExceptionHandler(exceptionHandler);

            runTask();

            // After a normal return the handler is cleared, so a pooled thread that is reused does
            // not keep this task's handler.
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }

        /**
         * 子类在复写这个方法后，将线程任务放到这里处理。
         */
        protected abstract void runTask();
    }
}
