// Stand-in for the native media library's MuxerCallbackManager (outside code, not served): the registered
// muxer callbacks, to which the library's progress and end reports are handed.
package com.ximalaya.mediaprocessor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MuxerCallbackManager {
    private static final List<MuxerCallback> callbacks = new CopyOnWriteArrayList<>();

    public static void addCallback(MuxerCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static void removeCallback(MuxerCallback callback) { callbacks.remove(callback); }

    public static void onProgress(int percent) {
        for (MuxerCallback c : callbacks) {
            c.onProgress(percent);
        }
    }

    public static void onCompleted(int code) {
        for (MuxerCallback c : callbacks) {
            c.onCompleted(code);
        }
    }
}
