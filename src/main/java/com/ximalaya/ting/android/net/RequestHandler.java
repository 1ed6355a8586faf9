package com.ximalaya.ting.android.net;

/**
 * Executes requests: asynchronously, the outcome going to the callback, or synchronously.
 */
public interface RequestHandler<Q extends BaseRequest, S extends BaseResponse> {

    void execute(Q request, ResponseCallback<Q, S> callback);

    S fetch(Q request);
}
