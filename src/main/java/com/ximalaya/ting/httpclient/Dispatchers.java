/*
 * Provides two shared request executors and a way to cancel a tag's pending tasks on both. One
 * runs tasks on the Android main thread, the other on a pool of background threads. Each executor
 * locks on the request's tag around scheduling, cancelling and removal. RequestTask takes the same
 * lock while it runs, so a task is either dropped before it starts or allowed to finish. A task
 * whose request is already marked cancelled is not scheduled.
 */
package com.ximalaya.ting.httpclient;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Dispatchers {

    public static RequestExecutor mainThread() {
        return MainThreadExecutor.INSTANCE;
    }

    public static RequestExecutor background() {
        return BackgroundExecutor.INSTANCE;
    }

    /**
     * Holds the tag lock across both calls so no task for the tag can be scheduled in between; the
     * lock is reentrant, so the nested locks taken inside each cancel do not block.
     */
    public static void cancelAll(Object tag) {
        synchronized (tag) {
            mainThread().cancel(tag);
            background().cancel(tag);
        }
    }

    private static class MainThreadExecutor {
        static final RequestExecutor INSTANCE = new RequestExecutor() {
            Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void execute(RequestTask runnable) {
                synchronized (runnable.request.tag) {
                    if (runnable.request.isCancelled()) {
                        return;
                    }
                    // On the main thread the task runs at once, inline, instead of waiting behind
                    // messages already queued on the main looper.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        runnable.run();
                    } else {
                        Message msg = Message.obtain(handler, runnable);
                        // Storing the tag as the message object is what lets cancel drop every
                        // queued message of this tag with removeCallbacksAndMessages.
                        msg.obj = runnable.request.tag;
                        handler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void cancel(Object tag) {
                synchronized (tag) {
                    handler.removeCallbacksAndMessages(tag);
                }
            }

            @Override
            public void removeTask(RequestTask runnable) {
                synchronized (runnable.request.tag) {
                    // Removes only queued copies of this task; one already running on the main
                    // thread is not stopped.
                    handler.removeCallbacks(runnable);
                }
            }
        };
    }

    private static class BackgroundExecutor {
        static final RequestExecutor INSTANCE = new RequestExecutor() {
            // With no core threads and a SynchronousQueue, each submit hands the task to an idle
            // thread or starts a new one, with no upper limit; idle threads exit after 10 seconds.
            ExecutorService executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 10L,
                    TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
            // Futures by tag serve cancel, futures by task serve removeTask; weak keys let entries
            // drop once a tag or task is no longer referenced elsewhere.
            WeakHashMap<Object, ArrayList<Future>> futures = new WeakHashMap<>();
            WeakHashMap<RequestTask, Future> taskFutures = new WeakHashMap<>();

            @Override
            public void execute(RequestTask runnable) {
                synchronized (runnable.request.tag) {
                    if (runnable.request.isCancelled()) {
                        return;
                    }
                    Future future = executor.submit(runnable);
                    // Both maps share this lock because requests with different tags lock
                    // different objects and may reach here at the same time.
                    synchronized (this.futures) {
                        ArrayList<Future> futures = this.futures.get(runnable.request.tag);
                        if (futures == null) {
                            futures = new ArrayList<>();
                            this.futures.put(runnable.request.tag, futures);
                        }
                        futures.add(future);
                        taskFutures.put(runnable, future);
                    }
                }
            }

            @Override
            public void cancel(Object tag) {
                synchronized (tag) {
                    ArrayList<Future> futures;
                    synchronized (this.futures) {
                        futures = this.futures.get(tag);
                    }
                    if (futures != null) {
                        for (Future future : futures) {
                            // cancel(true) interrupts a task that is already running; one not yet
                            // started never runs.
                            future.cancel(true);
                        }
                    }
                    synchronized (this.futures) {
                        this.futures.remove(tag);
                    }
                }
            }

            @Override
            public void removeTask(RequestTask runnable) {
                synchronized (runnable.request.tag) {
                    Future future;
                    synchronized (this.futures) {
                        future = taskFutures.remove(runnable);
                        ArrayList<Future> futures = this.futures.get(runnable.request.tag);
                        if (futures != null) {
                            futures.remove(future);
                        }
                    }
                    if (future != null) {
                        future.cancel(true);
                    }
                }
            }
        };
    }

}
