/*
 * Lets a URL-driven bridge say which URLs it accepts and receive a callback for its responses.
 */
package com.ximalaya.ting.android.hybridview;

public interface BridgeHandler {
    boolean canHandle(String url);

    void setResponseCallback(ResponseCallback callback);
}
