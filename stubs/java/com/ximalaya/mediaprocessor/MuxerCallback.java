// Stand-in for the native media library's MuxerCallback (outside code, not served): muxing progress and end.
package com.ximalaya.mediaprocessor;

public interface MuxerCallback {
    void onProgress(int percent);

    void onCompleted(int code);
}
