/*
 * Wraps a native reverb from the mediaprocessor library in a lazily built singleton whose
 * constructor creates the native state. Callers set the mix with setMixLevel and, if needed, the
 * room size, then pass PCM frames through processAudio. processAudio and setRoomSize are
 * synchronized on the instance.
 */
package com.ximalaya.mediaprocessor;

import android.util.Log;

public class AudioReverb {
    private static volatile AudioReverb instance;
    private static final String TAG = "AudioReverb";

    public static AudioReverb getInstance() {
        if (instance == null) {
            synchronized (AudioReverb.class) {
                if (instance == null) {
                    instance = new AudioReverb();
                }
            }
        }
        return instance;
    }

    private AudioReverb() {
        int result = createJni();
        if (result < 0) {
            Log.e(TAG, "createJni fail!");
        }
    }

    private int create() {
        return createJni();
    }

    // reverbRatio is clamped to [0, 1] and scaled to the 16-bit range for the third mix level
    public int setMixLevel(float reverbRatio) {
        if (reverbRatio > 1)
            reverbRatio = 1;
        if (reverbRatio < 0)
            reverbRatio = 0;

        // Only the third level changes with the ratio. For example, 0.5 gives (short)(0.5 × 32767)
        // = 16383, and 1.5 is clamped to 1 and gives 32767.
        return initJni((short) 24575, (short) 16383, (short) (reverbRatio * 32767.0F), (short) 13106);
    }

    public synchronized int processAudio(byte[]inFrame, int size, byte[] outFrame, short[] outLen) {
        // size must fit in a short because the cast keeps only the low 16 bits, so 40000 would
        // reach the native side as -25536.
        short inSize = (short) size;
        return processJni(inFrame, inSize, outFrame, outLen);
    }

    public synchronized int setRoomSize(short room_size) {
        return setRoomSizeJni(room_size);
    }


    public native String getString();
    private native int createJni();
    private native int processJni(byte[]inFrame, short size, byte[] outFrame, short[] outLen);
    private native int initJni(short mixOriginHigh, short mixOriginLow, short mixReffectHigh, short mixReffectLow);
    private native int releaseJni();
    private native int setRoomSizeJni(short room_size);

    static {
        System.loadLibrary("mediaprocessor");
    }
}
