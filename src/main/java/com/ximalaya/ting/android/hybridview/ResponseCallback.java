/*
 * Receives a bridge response together with a flag telling the receiver whether to retain it.
 */
package com.ximalaya.ting.android.hybridview;

public interface ResponseCallback {
    void onResponse(boolean isRetain, NativeResponse response);
}
