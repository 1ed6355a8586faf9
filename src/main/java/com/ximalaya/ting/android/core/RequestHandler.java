package com.ximalaya.ting.android.core;

import com.ximalaya.ting.android.net.BaseRequest;
import com.ximalaya.ting.android.net.BaseResponse;
import com.ximalaya.ting.android.net.ResponseCallback;

/**
 * Looks a request up: at once (execute) or in the background, a hit reported through onFinish and
 * a miss through onFailed.
 */
public interface RequestHandler<Q extends BaseRequest, S extends BaseResponse> {

    S execute(Q request);

    void getAsync(Q request, ResponseCallback<Q, S> callback);

    void fetchAsync(Q request, ResponseCallback<Q, S> callback, boolean ignoreTimeout);
}
