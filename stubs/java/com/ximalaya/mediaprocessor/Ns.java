// Stand-in for the native media library's Ns (outside code, not served): noise suppression as a noise gate;
// samples under the policy's threshold are silenced.
package com.ximalaya.mediaprocessor;

public class Ns {
    private int threshold = 64;

    public int Ns_Init(int sampleRate) {
        return sampleRate > 0 ? 0 : Error.kInvalidArgs.getErrNum();
    }

    public void Ns_set_policy(int policy) {
        threshold = 32 << Math.max(0, Math.min(policy, 3));
    }

    /** Returns the number of output samples. */
    public int NS_Process(short[] in, int inLen, short[] out, int outLen) {
        int n = Math.min(inLen, outLen);
        for (int i = 0; i < n; i++) {
            out[i] = Math.abs(in[i]) < threshold ? 0 : in[i];
        }
        return n;
    }

    public void release() {
    }
}
