/*
 * Writes the recorder's intermediate PCM stages to one file per stage while debugging is on. reset
 * opens a stream per stage under BASE_PATH, callers pass a stage's stream to log_write, and unInit
 * closes them all. The streams are public static fields shared by every caller.
 */
package com.ximalaya.ting.android.xmrecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ShortBuffer;

/**
 * 调试用：把录音各处理阶段的 PCM 写到 BASE_PATH 下的文件里，只在 IS_DEBUG_RECORD 时打开
 */
public class Logf {
    public static boolean IS_DEBUG_RECORD = false;
    public static String BASE_PATH = "";

    public static FileOutputStream fos_record_raw;
    public static FileOutputStream fos_record_raw_mono;
    public static FileOutputStream fos_record_raw_stereo;
    public static FileOutputStream fos_aec_out;
    public static FileOutputStream fos_ns_out;
    public static FileOutputStream fos_beautify_out;
    public static FileOutputStream fos_echo_out;
    public static FileOutputStream fos_vocal_out;

    public static synchronized void reset() {
        // Closes any streams from a previous session first, so reset also serves as a restart.
        unInit();
        if (!IS_DEBUG_RECORD) {
            return;
        }
        // The result of creating the directory is not checked; if it fails, open returns null for
        // each stage.
        new File(BASE_PATH).mkdirs();
        fos_record_raw = open("record_raw.pcm");
        fos_record_raw_mono = open("record_raw_mono.pcm");
        fos_record_raw_stereo = open("record_raw_stereo.pcm");
        fos_aec_out = open("aec_out.pcm");
        fos_ns_out = open("ns_out.pcm");
        fos_beautify_out = open("beautify_out.pcm");
        fos_echo_out = open("echo_out.pcm");
        fos_vocal_out = open("vocal_out.pcm");
    }

    /**
     * Returns null on failure, and log_write skips a null stream, so one stage that fails to open
     * does not stop the others.
     */
    private static FileOutputStream open(String name) {
        try {
            return new FileOutputStream(new File(BASE_PATH, name));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the samples from index 0 up to the limit and ignores position, so the buffer must be
     * array-backed.
     */
    public static void log_write(ShortBuffer buffer, FileOutputStream fos) {
        if (!IS_DEBUG_RECORD || fos == null || buffer == null) {
            return;
        }
        short[] data = buffer.array();
        int len = buffer.limit();
        byte[] bytes = new byte[len * 2];
        for (int i = 0; i < len; i++) {
            // Little-endian order: sample 4660 (0x1234) becomes byte 0x34 followed by 0x12.
            bytes[2 * i] = (byte) data[i];
            bytes[2 * i + 1] = (byte) (data[i] >> 8);
        }
        try {
            fos.write(bytes);
        } catch (IOException ignored) {
        }
    }

    public static synchronized void unInit() {
        fos_record_raw = close(fos_record_raw);
        fos_record_raw_mono = close(fos_record_raw_mono);
        fos_record_raw_stereo = close(fos_record_raw_stereo);
        fos_aec_out = close(fos_aec_out);
        fos_ns_out = close(fos_ns_out);
        fos_beautify_out = close(fos_beautify_out);
        fos_echo_out = close(fos_echo_out);
        fos_vocal_out = close(fos_vocal_out);
    }

    /**
     * Returns null, so each field is cleared in the same assignment that closes it; errors on
     * close are ignored.
     */
    private static FileOutputStream close(FileOutputStream fos) {
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException ignored) {
            }
        }
        return null;
    }
}
