package com.ximalaya.kidknowledge.config;

import com.ximalaya.ting.android.net.BaseRequest;
import com.ximalaya.ting.android.net.BaseResponse;
import com.ximalaya.ting.android.net.ResponseCallback;

/**
 * A request callback that ignores every event; callers override only the ones they need.
 */
public abstract class SimpleDownloadListener<Q extends BaseRequest, S extends BaseResponse> implements ResponseCallback<Q, S> {

    @Override
    public void onStart(Q request) {
    }

    @Override
    public void onProgress(Q request, long bytes, long total) {
    }

    @Override
    public void onFinish(Q request, S response) {
    }

    @Override
    public void onFailed(Q request, S response) {
    }
}
