/*
 * Singleton wrapper around a native mixer that combines a background audio stream with a speech
 * stream, tracking a high and low volume, a record state and a transition gain. create(denoise)
 * and init with the two volumes set it up, updateVolume and updateState change it, and mix
 * processes one pair of buffers into separate audio and speech outputs. mix and addEffect check
 * their arguments in Java first and may return -2 or -3 without calling native code. Negative
 * codes from the checked wrappers go to the optional error callback, and most are also logged.
 */
package com.ximalaya.mediaprocessor;

import android.util.Log;

public class MediaMixer {
    private static final String TAG = "MediaMixer";
    private static volatile MediaMixer instance;
    private ErrorCallback errorCallback;

    public native String test();
    public native int createJni(int denoise);
    public native int initJni(short highVolume, short lowVolume);
    public native int updateVolumeJni(short highVolume, short lowVolume);
    public native int updateStateJni(int recordState);
    public native short getHighVolumeJni();
    public native short getLowVolumeJni();
    public native short getCurrentVolumeJni();
    public native int mixJni(byte[] audioData, int audioSize,
                              byte[] speechData, int speechSize,
                              byte[] audioOut, int[] audioOutSize,
                              byte[] speechOut, int[] speechOutSize,
                              boolean[] shouldAdjustVolume, int volumeSize,
                              short[] bgmVolume, boolean shouldMix, boolean fillNull);

    private native int getRfStateJni();
    public native int releaseJni();
    // 是否使用音效器
    public native int addEffectJni(boolean isEffect,byte[] first,byte[] tail, int size,byte[] out, int[] outSize);

    public native int getSpeechStateJni();
    public native int getBgaTransitionGain(short[] gain);

    /**
     * getRfState and the three volume getters return native values with no failure check and no
     * callback.
     */
    public int getRfState() {
        return getRfStateJni();
    }

    public static MediaMixer getInstance(){
        if(instance == null){
            synchronized (MediaMixer.class) {
                if(instance == null) {
                    instance = new MediaMixer();
                }
            }
        }
        return instance;
    }

    public void  setErrorCallback(ErrorCallback callback) {
        errorCallback = callback;
    }

    private MediaMixer() {
    }

    public int create(int denoise) {
        int result = createJni(denoise);
        if (result < 0) {
            Log.i("debug-mediaprocessor", "mediamixer create fail;result = " + result);
            if (errorCallback != null) {
                errorCallback.onError(TAG, "create");
            }
        }
        return result;
    }

    public int init(short highVolume, short lowVolume) {
        int result = initJni(highVolume, lowVolume);
        if (result < 0) {
            Log.i("debug-mediaprocessor", "mediamixer init fail;result = " + result);
            if (errorCallback != null) {
                errorCallback.onError(TAG, "init");
            }
        }
        return result;
    }

    public int updateVolume(short highVolume, short lowVolume) {
        int result = updateVolumeJni(highVolume, lowVolume);
        if (result < 0) {
            Log.i("debug-mediaprocessor", "mediamixer updataVolume fail;result = " + result);
            if (errorCallback != null) {
                errorCallback.onError(TAG, "updateVolume");
            }
        }
        return result;
    }

    public int updateState(int recordState) {
        int result = updateStateJni(recordState);
        if (result < 0) {
            Log.i("debug-mediaprocessor", "mediamixer updataState fail;result = " + result);
            if (errorCallback != null) {
                errorCallback.onError(TAG, "updateState");
            }
        }
        return result;
    }

    public int mix(byte[] audioData, int audioSize,
                   byte[] speechData, int speechSize,
                   byte[] audioOut, int[] audioOutSize,
                   byte[] speechOut, int[] speechOutSize,
                   boolean[] shouldAdjustVolume,int volumeSize,
                   short[] bgaVolume, boolean shouldMix, boolean fillNull) {
        // Sizes must match only when both are positive. For example, 960 and 960 pass, 960 and 480
        // return -2, and 0 on either side skips the check.
        if (audioSize > 0 && speechSize > 0 && audioSize != speechSize) {
            return -2;
        }

        // Only 0 or 1 is accepted for volumeSize, so 2 or -1 returns -3 before the native call,
        // with no log and no callback.
        if (volumeSize > 1 || volumeSize < 0) {
            return -3;
        }

        int result = mixJni(audioData, audioSize,
                speechData,speechSize,
                audioOut ,audioOutSize,
                speechOut, speechOutSize,
                shouldAdjustVolume, volumeSize,
                bgaVolume, shouldMix, fillNull);
        if (result < 0) {
            Log.i("debug-mediaprocessor", "mediamixer mix fail:audio_size = " + audioSize + ";speech_size = " + speechSize + ";result = " + result);
            if (errorCallback != null) {
                errorCallback.onError(TAG, "mix");
            }
        }
        return result;
    }
//音效器
    public int addEffect(boolean isEffect, byte[] first, byte[] tail, int size, byte[] out, int[] outSize ) {
        // Any null buffer returns -2 without a native call, and size is not checked against the
        // array lengths here.
        if (first == null || tail == null || out == null || outSize == null) {
            return -2;
        }
        int result = addEffectJni(isEffect, first, tail,size,out,outSize);
        // Unlike mix, a native failure here is not logged and is only sent to the callback.
        if (result < 0) {
            if (errorCallback != null) {
                errorCallback.onError(TAG, "addEffect");
            }
        }
        return result;
    }

    /**
     @return  -1 表示错误，0表示不可以更新，1表示可以更新
     */
    public int canUpdateVolume() {
        // A one-element out array for the gain, so the native call can report both a status and a
        // value.
        short[] gain = new short[1];
        // Only a status of exactly -1 counts as failure, and any other status falls through to the
        // gain test.
        if (getBgaTransitionGain(gain)==-1) {
            Log.i("debug-mediaprocessor", "mediamixer canUpdataVolume fail");
            if (errorCallback != null) {
                errorCallback.onError(TAG, "canUpdataVolume");
            }
            return -1;
        }

        // A gain of -1 returns 1, meaning an update is allowed, while any other gain, such as 0 or
        // 100, returns 0.
        if (gain[0] == -1)
            return 1;
        return 0;
    }

    public int getSpeechState() {
        int result = getSpeechStateJni();
        if (result < 0) {
            Log.i("debug-mediaprocessor", "mediamixer getSpeechState fail;result = " + result);
            if (errorCallback != null) {
                errorCallback.onError(TAG, "getSpeechState");
            }
        }
        return result;
    }

    public short getHighVolume() {
        return getHighVolumeJni();
    }

    public short getLowVolume() {
        return getLowVolumeJni();
    }

    public short getCurrentVolume() {
        return getCurrentVolumeJni();
    }

    static {
        // Loads the shared mediaprocessor library on first use of the class, before any native
        // call.
        System.loadLibrary("mediaprocessor");
    }
}
