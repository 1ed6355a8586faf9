/*
 * Echo-cancellation front end over native code. The far-end signal is fed in with fillFarBuf, and
 * the near-end signal is run through process, which receives caller-owned output and clean buffers
 * with size arrays. The singleton constructor runs create and then init, and state records whether
 * that init succeeded. Each wrapper of a native call returns the native code unchanged, and a
 * negative value is logged under the debug tag and passed to the error callback if one is set.
 */
package com.ximalaya.mediaprocessor;

import android.util.Log;

/**
 * AEC业务层
 *
 */
public class MediaAEC{
    private static final String TAG = "MediaAEC";
    private static final String DEBUG_TAG = "debug-mediaprocessor";
    private static volatile MediaAEC instance;
    /**
     * Starts at 1, becomes 0 only after initJni returns a non-negative value, and goes back to 1
     * in reset.
     */
    private int state = 1; // 0:初始化成功  1：未初始化
    private ErrorCallback errorCallback;

    public native String getString();
    private native int createJni();
    private native int initJni();
    private native int processJni(byte[] near, short near_size, byte[] out, int[] out_size, byte[] clean, int[] clean_size, boolean need_out, boolean dump);
    private native int fillFarBufJni(byte[] far, short far_size, boolean flush_far, boolean dump);
    private native int releaseJni();
    private native int clearFarFrameBufJni();
    private native int resetNearStateJni();
    private native int resetFarStateJni();

    public static MediaAEC getInstance() {
        if(instance == null){
            synchronized (MediaAEC.class) {
                if(instance == null) {
                    instance = new MediaAEC();
                }
            }
        }
        return instance;
    }

   public void  setErrorCallback(ErrorCallback callback) {
       errorCallback = callback;
   }

    /**
     * Runs from getInstance before any caller can reach setErrorCallback, so failures here are
     * only logged. init is skipped unless createJni returns exactly 0, which leaves state at 1.
     */
    private MediaAEC() {
        int result = create();
        if (result == 0) {
            init();
        }
    }

    public int getState() {
        return state;
    }

    public void reset() {
        // The far state is reset first, and the near reset runs only if the far reset returned 0.
        // state drops to 1 only when both return exactly 0, so a positive or negative code from
        // either leaves state as it was.
        if (resetFarState() == 0 && resetNearState() == 0) {
            state = 1;
        }
    }

    private int create() {
        int result = createJni();
        if (result < 0) {
            Log.d(DEBUG_TAG, "MediaAEC create fail");
            if (errorCallback != null) {
                errorCallback.onError(TAG, "create");
            }
        }
        return result;
    }

    private int init() {
        int result = initJni();
        if (result < 0) {
            Log.d(DEBUG_TAG, "MediaAEC init fail");
            if (errorCallback != null) {
                errorCallback.onError(TAG, "init");
            }
        } else {
            state = 0;
        }
        return result;
    }

    //处理近端通道数据
    public int process(byte[] near, short near_size, byte[] out, int[] out_size, byte[] clean, int[] clean_size, boolean need_out, boolean dump) {
        int result = processJni(near, near_size, out, out_size, clean, clean_size, need_out, dump);
        if (result < 0) {
            Log.d(DEBUG_TAG, "MediaAEC process fail");
            if (errorCallback != null) {
                errorCallback.onError(TAG, "process");
            }
        }
        return result;
    }

    //填充远端通道数据
    public int fillFarBuf(byte[] far, short far_size, boolean flush_far, boolean dump) {
        int result = fillFarBufJni(far, far_size, flush_far, dump);
        if (result < 0) {
            Log.d(DEBUG_TAG, "MediaAEC fillFarBuf fail");
            if (errorCallback != null) {
                errorCallback.onError(TAG, "fillFarBuf");
            }
        }
        return result;
    }

    /**
     * Negative results from the three buffer and state helpers below are reported the same way,
     * and the callback message names the method that failed.
     */
    public int clearFarFrameBuf() {
        int result = clearFarFrameBufJni();
        if (result < 0) {
            Log.d(DEBUG_TAG, "MediaAEC clearFarFrameBuf fail");
            if (errorCallback != null) {
                errorCallback.onError(TAG, "clearFarFrameBuf");
            }
        }
        return result;
    }

   public int resetNearState() {
       int result = resetNearStateJni();
       if (result < 0) {
           Log.d(DEBUG_TAG, "MediaAEC resetNearState fail");
           if (errorCallback != null) {
               errorCallback.onError(TAG, "resetNearState");
           }
       }
       return result;
   }

    public int resetFarState() {
        int result = resetFarStateJni();
        if (result < 0) {
            Log.d(DEBUG_TAG, "MediaAEC reset far state fail");
            if (errorCallback != null) {
                errorCallback.onError(TAG, "resetFarState");
            }
        }
        return result;
    }

    static {
        System.loadLibrary("mediaprocessor");
    }
}
