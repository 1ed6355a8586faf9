/*
 * Singleton front for a native routine that combines two input buffers into one output buffer. The
 * constructor does no native setup. A negative native result goes only to the optional error
 * callback, with no log line.
 */
package com.ximalaya.mediaprocessor;

public class EffectMicMixer {
    private static volatile EffectMicMixer instance;
    private ErrorCallback errorCallback;

    public static EffectMicMixer getInstance() {
        if (instance == null) {
            synchronized (EffectMicMixer.class) {
                if (instance == null) {
                    instance = new EffectMicMixer();
                }
            }
        }
        return instance;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    private EffectMicMixer() {
    }

    public int addEffect(byte[] first, int incl, byte[] tail, int outcl, byte[] out, int[] size) {
        int result = addEffectJni(first, incl, tail, outcl, out, size);
        // The result is returned unchanged in every case, because the callback is only a side
        // notice, so callers still check the sign themselves.
        if (result < 0) {
            if (errorCallback != null) {
                errorCallback.onError("EffectMicMixer", "addEffectJni error!");
            }
        }
        return result;
    }

    private native int addEffectJni(byte[] first, int incl, byte[] tail, int outcl, byte[] out, int[] size);

    static {
        System.loadLibrary("mediaprocessor");
    }
}
