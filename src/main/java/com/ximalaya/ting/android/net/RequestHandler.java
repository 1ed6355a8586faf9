package com.ximalaya.ting.android.net;

/**
 * Executes requests: asynchronously, the outcome going to the callback, or synchronously.
 */
public interface RequestHandler<Q extends BaseRequest, S extends BaseResponse> {

    void execute(BaseRequest request, ResponseCallback<?, ?> callback);

    BaseResponse fetch(BaseRequest request);
}
