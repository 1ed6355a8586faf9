package com.ximalaya.ting.httpclient.internal;

import com.ximalaya.ting.httpclient.HttpRequest;

import okhttp3.RequestBody;

/** The net library's counting body for an upload part, reporting to the part's listener until its request is cancelled. */
public class ProgressRequestBody extends com.ximalaya.ting.android.net.progress.ProgressRequestBody {

    public ProgressRequestBody(RequestBody body, final HttpRequest request, final com.ximalaya.ting.httpclient.ProgressListener listener) {
        super(body, (written, total) -> {
            if (listener != null && !request.isCancelled()) {
                listener.onProgress(written, total);
            }
        });
    }
}
