// Stand-in for the native media library's AacEncoder (outside code, not served). No AAC codec runs on the JVM:
// the mixed mono 16-bit input is written to the output file as little-endian PCM in the output channel count
// (mono copied to each channel). Duration, crop and seek work on that file.
package com.ximalaya.mediaprocessor;

import java.io.IOException;
import java.io.RandomAccessFile;

public class AacEncoder {
    private RandomAccessFile file;
    private String path;
    private int inSampleRate;
    private int outChannels;
    private long samples;

    public synchronized int Init(String outPath, int inSampleRate, int inChannels, int outSampleRate, int outChannels) {
        if (outPath == null || inSampleRate <= 0 || inChannels != 1 || outChannels < 1) {
            return Error.kInvalidArgs.getErrNum();
        }
        try {
            file = new RandomAccessFile(outPath, "rw");
            file.setLength(0);
        } catch (IOException e) {
            return Error.kOpenFileFailed.getErrNum();
        }
        this.path = outPath;
        this.inSampleRate = inSampleRate;
        this.outChannels = outChannels;
        this.samples = 0;
        return 0;
    }

    public synchronized int Encode(short[] pcm, int size) {
        if (file == null) {
            return Error.kInvalidArgs.getErrNum();
        }
        byte[] out = new byte[size * 2 * outChannels];
        int p = 0;
        for (int i = 0; i < size; i++) {
            for (int c = 0; c < outChannels; c++) {
                out[p++] = (byte) pcm[i];
                out[p++] = (byte) (pcm[i] >> 8);
            }
        }
        try {
            file.seek(samples * 2 * outChannels);
            file.write(out);
        } catch (IOException e) {
            return Error.kIOFailed.getErrNum();
        }
        samples += size;
        return size;
    }

    public synchronized float GetAacDurationInSec() {
        return inSampleRate == 0 ? 0 : samples / (float) inSampleRate;
    }

    /** Drops what was written after {@code timeInSec}; encoding goes on from there. */
    public synchronized double GetAccurateSeekTime(double timeInSec) {
        long at = Math.max(0, Math.min(samples, (long) (timeInSec * inSampleRate)));
        try {
            if (file != null) {
                file.setLength(at * 2 * outChannels);
            }
        } catch (IOException e) {
            return Error.kIOFailed.getErrNum();
        }
        samples = at;
        return at / (double) inSampleRate;
    }

    /** Removes [begin, end) from what was written; encoding goes on at the new end, which is returned. */
    public synchronized double Crop(double beginSec, double endSec) {
        long frame = 2L * outChannels;
        long begin = Math.max(0, Math.min(samples, (long) (beginSec * inSampleRate)));
        long end = Math.max(begin, Math.min(samples, (long) (endSec * inSampleRate)));
        try {
            byte[] tail = new byte[(int) ((samples - end) * frame)];
            file.seek(end * frame);
            file.readFully(tail);
            file.seek(begin * frame);
            file.write(tail);
            samples -= end - begin;
            file.setLength(samples * frame);
        } catch (IOException e) {
            return Error.kIOFailed.getErrNum();
        }
        return samples / (double) inSampleRate;
    }

    /** The native encoder primes its state with these samples; PCM output needs no priming. */
    public synchronized int RecoveryEncoder(short[] pcm, int size) {
        return file == null ? Error.kInvalidArgs.getErrNum() : 0;
    }

    public synchronized String GetOutputFile() {
        return path;
    }

    public synchronized void release() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException ignored) {
            }
            file = null;
        }
    }
}
