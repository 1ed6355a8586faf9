package com.ximalaya.ting.android.net;

/**
 * Events of one request: started, bytes sent, finished with a response, failed with a response.
 */
public interface ResponseCallback<Q extends BaseRequest, S extends BaseResponse> {

    void onStart(Q request);

    void onProgress(Q request, long bytes, long total);

    void onFinish(Q request, S response);

    void onFailed(Q request, S response);
}
