package com.ximalaya.ting.android.net;

/**
 * A response as a pair: the raw payload first, what was made of it second.
 */
public interface BaseResponse {

    Object getFirst();

    Object getSecond();

    default Object getPayload() {
        return getFirst();
    }

    default Object getData() {
        return getFirst();
    }
}
