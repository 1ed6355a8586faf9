/*
 * Supplies the signature that responses are checked against, a hook for logging events, and the
 * query, body and header parameters for requests.
 */
package com.ximalaya.ting.android.configurecenter.api;

import androidx.annotation.NonNull;

import java.util.Map;

public interface Signer {
    String sign(Map<String, String> params);

    void logEvent(String type, String subType, Map<String, Object> properties);

    @NonNull
    Map<String, String> getQueryParams();

    @NonNull
    Map<String, String> getBodyParams();

    @NonNull
    Map<String, String> getHeaders();

}
