package com.ximalaya.ting.android.xmpushservice;

import java.util.Map;

import okhttp3.Request;

/**
 * Supplies what the push registration requests carry: the app's headers and its cookie.
 */
public interface PushParamsSupplier {
    Request.Builder attachParams(Request.Builder builder, String key);

    Map<String, String> getHeaders();
}
