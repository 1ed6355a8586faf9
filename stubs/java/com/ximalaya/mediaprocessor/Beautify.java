// Stand-in for the native media library's Beautify (outside code, not served): voice beautifying as a gain per
// mode, in place; mode 0 leaves the voice as it is.
package com.ximalaya.mediaprocessor;

public class Beautify {
    private static final float[] GAINS = {1.0f, 1.1f, 0.9f, 1.2f, 1.05f, 1.15f, 0.95f};
    private volatile int mode;

    public void BeautifySetMode(int mode) {
        this.mode = Math.max(0, Math.min(mode, GAINS.length - 1));
    }

    /** Works in place; returns the length. */
    public int BeautifyProcess(short[] buf, int len) {
        float g = GAINS[mode];
        for (int i = 0; i < len; i++) {
            int v = (int) (buf[i] * g);
            buf[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
        }
        return len;
    }

    public void release() {
    }
}
