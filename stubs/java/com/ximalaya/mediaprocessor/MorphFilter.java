// Stand-in for the native media library's MorphFilter (outside code, not served): voice morphing as resampling by
// the filter's coefficient, and the robot voice as ring modulation.
package com.ximalaya.mediaprocessor;

public class MorphFilter {
    private volatile float coeff = 1.0f;
    private boolean created;
    private long phase;

    public int VoiceMorph_Create(String configFile) {
        created = configFile != null;
        return created ? 0 : Error.kInvalidArgs.getErrNum();
    }

    public int VoiceMorph_Init() {
        return created ? 0 : Error.kInvalidArgs.getErrNum();
    }

    public void VoiceMorph_SetConfig(float coeff) {
        this.coeff = coeff > 0 ? coeff : 1.0f;
    }

    /** outLen[0] is in bytes, as the library reports it; 0 means success. */
    public int VoiceMorph_Process(short[] in, int len, short[] out, int[] outLen, boolean robot) {
        if (!created) {
            return Error.kInvalidArgs.getErrNum();
        }
        int n;
        if (robot) {
            n = len;
            for (int i = 0; i < len; i++, phase++) {
                out[i] = (short) (in[i] * Math.sin(2 * Math.PI * 50 * phase / 44100.0));
            }
        } else {
            n = Math.min(out.length, (int) (len / coeff));
            for (int i = 0; i < n; i++) {
                out[i] = in[Math.min(len - 1, (int) (i * coeff))];
            }
        }
        outLen[0] = n << 1;
        return 0;
    }

    public void release() {
        created = false;
    }
}
