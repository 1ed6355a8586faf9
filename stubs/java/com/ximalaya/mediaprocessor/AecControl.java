// Stand-in for the native media library's AecControl (outside code, not served): acoustic echo cancellation.
// The far-end (speaker) samples handed in are subtracted, scaled by the speaker volume, from the mic samples
// of the same position; the music output gets the far-end samples.
package com.ximalaya.mediaprocessor;

public class AecControl {
    private short[] far = new short[0];
    private int farLen;
    private float sysVolume;
    private boolean created;

    public int AudioProcessing_AEC_Create() {
        created = true;
        return 0;
    }

    public int AudioProcessing_AEC_Init(float sysVolume, float ratio, int mode) {
        if (!created) {
            return Error.kInvalidArgs.getErrNum();
        }
        this.sysVolume = sysVolume;
        return 0;
    }

    public synchronized int AudioProcessing_AEC_FillFarBuf(short[] farBuf, int size, boolean a, boolean b) {
        if (farLen + size > far.length) {
            short[] grown = new short[Math.max(farLen + size, far.length * 2)];
            System.arraycopy(far, 0, grown, 0, farLen);
            far = grown;
        }
        System.arraycopy(farBuf, 0, far, farLen, size);
        farLen += size;
        return 0;
    }

    /** Output lengths are in bytes, as the library reports them. */
    public synchronized int AudioProcessing_AEC_Process(short[] in, int inLen, short[] voiceOut, int[] voiceOutLen,
                                                        short[] musicOut, int[] musicOutLen, boolean a, boolean b,
                                                        boolean volumeChanged, float curSysVolume, float ratio) {
        if (volumeChanged) {
            sysVolume = curSysVolume;
        }
        int used = Math.min(inLen, farLen);
        for (int i = 0; i < inLen; i++) {
            int v = in[i] - (i < used ? (int) (far[i] * sysVolume) : 0);
            voiceOut[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
        }
        System.arraycopy(far, 0, musicOut, 0, used);
        System.arraycopy(far, used, far, 0, farLen - used);
        farLen -= used;
        voiceOutLen[0] = inLen << 1;
        musicOutLen[0] = used << 1;
        return 0;
    }

    public synchronized void release() {
        farLen = 0;
        created = false;
    }
}
