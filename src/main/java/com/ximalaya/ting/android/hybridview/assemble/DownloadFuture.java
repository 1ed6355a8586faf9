/*
 * Wraps the RunnableFuture built by ThreadPoolExecutor and keeps the AssembleTask behind it,
 * passing every Future call straight to the wrapped future. ComponentExecutor records the running
 * wrapper so it can compare its component with new requests, cancel it, and resubmit the same
 * task.
 */
package com.ximalaya.ting.android.hybridview.assemble;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DownloadFuture<T> implements RunnableFuture<T> {
    private RunnableFuture<T> future;
    /**
     * The original task, kept so it can be resubmitted after cancel, since the future itself
     * cannot run again.
     */
    private AssembleTask task;

    public DownloadFuture(RunnableFuture<T> future, AssembleTask task) {
        this.future = future;
        this.task = task;
    }

    public AssembleTask getTask() {
        return task;
    }

    @Override
    public void run() {
        future.run();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return future.isCancelled();
    }

    @Override
    public boolean isDone() {
        return future.isDone();
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    @Override
    public T get(long timeout, @NonNull TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }
}
