/*
 * Wraps a task so it runs under its request's tag lock and is skipped if the request was cancelled
 * before it started.
 */
package com.ximalaya.ting.httpclient;

public class RequestTask implements Runnable {
    public final HttpRequest request;
    private final Runnable task;

    public RequestTask(HttpRequest request, Runnable task) {
        this.request = request;
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (request.tag) {
            if (request.isCancelled()) {
                return;
            }
            task.run();
        }
    }
}
