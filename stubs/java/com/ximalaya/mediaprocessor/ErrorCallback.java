// Stand-in for the native media library's ErrorCallback (outside code, not served): told which wrapper call failed.
package com.ximalaya.mediaprocessor;

public interface ErrorCallback {
    void onError(String tag, String method);
}
