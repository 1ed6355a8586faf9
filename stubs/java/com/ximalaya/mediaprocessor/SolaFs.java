// Stand-in for the native media library's SolaFs (outside code, not served): the child-like voice as a pitch
// raise by resampling with the given factor.
package com.ximalaya.mediaprocessor;

public class SolaFs {
    private boolean constructed;

    public int AudioProcessing_SolaFs_Construct(short frameLen, float factor) {
        if (frameLen <= 0 || factor <= 0) {
            return Error.kInvalidArgs.getErrNum();
        }
        constructed = true;
        return 0;
    }

    /** outLen[0] is in bytes, as the library reports it. */
    public int AudioProcessing_SolaFs_Process(short[] in, int len, short[] out, short[] outLen, float factor) {
        if (!constructed || factor <= 0) {
            return Error.kInvalidArgs.getErrNum();
        }
        int n = Math.min(out.length, (int) (len / factor));
        for (int i = 0; i < n; i++) {
            out[i] = in[Math.min(len - 1, (int) (i * factor))];
        }
        outLen[0] = (short) (n << 1);
        return 0;
    }

    public void release() {
        constructed = false;
    }
}
