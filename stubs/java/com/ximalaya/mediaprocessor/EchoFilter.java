// Stand-in for the native media library's EchoFilter (outside code, not served): reverb as a feedback delay line.
package com.ximalaya.mediaprocessor;

public class EchoFilter {
    private short[] delayLine = new short[1];
    private int pos;
    private float feedback;
    private float wet;

    public int EchoFilterInit(short a, short b, short c, short d, short e, short f) {
        setDelay(4410, d / 32768f, c / 32768f);
        return 0;
    }

    public void setLiveReverb() {
        setDelay(2205, 0.35f, 0.4f);
    }

    public void setAuditoriumEcho() {
        setDelay(8820, 0.5f, 0.5f);
    }

    private synchronized void setDelay(int samples, float feedback, float wet) {
        delayLine = new short[samples];
        pos = 0;
        this.feedback = feedback;
        this.wet = wet;
    }

    /** outLen[0] is in bytes, as the library reports it. */
    public synchronized int EchoFilterProcess(short[] in, int len, short[] out, short[] outLen) {
        for (int i = 0; i < len; i++) {
            short delayed = delayLine[pos];
            int v = (int) (in[i] + delayed * wet);
            out[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
            delayLine[pos] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, (int) (in[i] + delayed * feedback)));
            pos = (pos + 1) % delayLine.length;
        }
        outLen[0] = (short) (len << 1);
        return 0;
    }

    public void release() {
    }
}
