package com.ximalaya.ting.android.http;

import com.ximalaya.ting.android.net.RequestHandler;
import com.ximalaya.ting.android.net.ResponseCallback;
import com.ximalaya.ting.android.network.util.NetworkStateHelper;

public interface HttpTransport extends RequestHandler<HttpRequest, HttpResponse> {
    /**
     * The outcome arrives through callback, not as a return value.
     */
    void enqueue(HttpRequest req, ResponseCallback<HttpRequest, HttpResponse> callback);

    NetworkStateHelper getCache();

    void close();

}
