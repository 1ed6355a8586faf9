// Stand-in for the native media library's BgmDecoder (outside code, not served). No compressed-audio decoder runs
// on the JVM: it reads 16-bit little-endian PCM, from a WAV file (header skipped, channels folded to mono) or a
// headerless file taken as mono, and hands it out scaled by the background volume.
package com.ximalaya.mediaprocessor;

import java.io.IOException;
import java.io.RandomAccessFile;

public class BgmDecoder {
    private int sampleRate;
    private int channels;
    private String bgmFile = "";
    private RandomAccessFile file;
    private long dataStart;
    private int fileChannels = 1;
    private long position;
    private volatile float volume = 1.0f;

    public synchronized int Init(int sampleRate, int channels) {
        if (sampleRate <= 0 || channels < 1) {
            return Error.kInvalidArgs.getErrNum();
        }
        this.sampleRate = sampleRate;
        this.channels = channels;
        return 0;
    }

    public synchronized int SetBgmFile(String path) {
        closeFile();
        try {
            file = new RandomAccessFile(path, "r");
            byte[] head = new byte[44];
            dataStart = 0;
            fileChannels = 1;
            if (file.length() >= 44) {
                file.readFully(head);
                if (head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F') {
                    dataStart = 44;
                    fileChannels = Math.max(1, head[22]);
                }
            }
            file.seek(dataStart);
        } catch (IOException e) {
            closeFile();
            return Error.kOpenFileFailed.getErrNum();
        }
        bgmFile = path;
        position = 0;
        return 0;
    }

    public synchronized String GetBgmFile() {
        return bgmFile;
    }

    public void SetInitBgmVolume(float v) {
        volume = v;
    }

    public void SetBgmVolume(float v) {
        volume = v;
    }

    public float GetBgmVolume() {
        return volume;
    }

    public synchronized double GetCurrentTimeInSec() {
        return sampleRate == 0 ? 0 : position / (double) sampleRate;
    }

    /** Fills out with up to size mono samples; 0 at the end of the file. */
    public synchronized int Decode(short[] out, int size) {
        if (file == null) {
            return 0;
        }
        byte[] raw = new byte[size * 2 * fileChannels];
        int n;
        try {
            n = file.read(raw);
        } catch (IOException e) {
            return Error.kIOFailed.getErrNum();
        }
        if (n <= 0) {
            return 0;
        }
        int count = n / (2 * fileChannels);
        for (int i = 0; i < count; i++) {
            int sum = 0;
            for (int c = 0; c < fileChannels; c++) {
                int p = (i * fileChannels + c) * 2;
                sum += (short) ((raw[p] & 0xff) | (raw[p + 1] << 8));
            }
            int v = (int) (sum / fileChannels * volume);
            out[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
        }
        position += count;
        return count;
    }

    /** Seeks to timeInSec and fills out with the samples from there. */
    public synchronized int SeekToTargetTime(double timeInSec, short[] out, int size) {
        if (timeInSec < 0) {
            return Error.kInvalidArgs.getErrNum();
        }
        if (file == null) {
            return 0;
        }
        position = (long) (timeInSec * sampleRate);
        try {
            file.seek(dataStart + position * 2 * fileChannels);
        } catch (IOException e) {
            return Error.kIOFailed.getErrNum();
        }
        int n = Decode(out, size);
        if (n > 0) {
            position -= n;
            try {
                file.seek(dataStart + position * 2 * fileChannels);
            } catch (IOException e) {
                return Error.kIOFailed.getErrNum();
            }
        }
        return Math.max(n, 0);
    }

    private void closeFile() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException ignored) {
            }
            file = null;
        }
        bgmFile = "";
    }

    public synchronized void release() {
        closeFile();
    }
}
