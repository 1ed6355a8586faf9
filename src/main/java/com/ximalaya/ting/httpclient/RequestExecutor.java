/*
 * Runs request tasks, cancels them by tag, and withdraws a single task.
 */
package com.ximalaya.ting.httpclient;

public interface RequestExecutor<T extends RequestTask> {
    void execute(T runnable);

    void cancel(Object tag);

    void removeTask(RequestTask runnable);
}
