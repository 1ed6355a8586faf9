/*
 * Declares how an HttpRequest is run and its HttpResponse delivered to a ResponseCallback, through
 * submit, executeOnCallerThread or enqueueQuietly with a force-load flag, plus access to a
 * NetworkStateHelper and shutdown.
 */
package com.ximalaya.ting.android.http;

import com.ximalaya.ting.android.net.RequestHandler;
import com.ximalaya.ting.android.net.ResponseCallback;
import com.ximalaya.ting.android.network.util.NetworkStateHelper;

public interface HttpTransport extends RequestHandler<HttpRequest, HttpResponse> {
    void submit(HttpRequest req, ResponseCallback<HttpRequest, HttpResponse> callback);

    void executeOnCallerThread(HttpRequest req, ResponseCallback<HttpRequest, HttpResponse> callback);

    void enqueueQuietly(HttpRequest req, ResponseCallback<HttpRequest, HttpResponse> callback, boolean forceLoad);

    NetworkStateHelper getCache();

    void close();

}
