/*
 * Static helpers for recording: dp-to-pixel conversion, a level meter, and the music stream
 * volume. The level meter maps the loudest PCM sample in a buffer through decibels onto a
 * 1..maxLevel scale. The volume is read as a 0..1 fraction, with a check for whether it moved
 * since the last check.
 */
package com.ximalaya.ting.android.xmrecorder.tools;

import android.content.Context;
import android.media.AudioManager;

import java.nio.ByteOrder;

/**
 * @Description 录音工具类
 */
public class RecordTool {
    public static float sCurrentSysVolume;
    /**
     * 是否是大端存储 ， true - 大端存储， false - 小端存储
     */
    private static final boolean sBigEndian = ByteOrder.BIG_ENDIAN == ByteOrder.nativeOrder();

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context, float dpValue) {
        if (context == null) {
            // 没有 context 时按 1.5 倍密度换算
            return (int) (1.5 * dpValue);
        }

        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest, e.g. 10 dp at density 2.75 gives 27.5
        // + 0.5 → 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取声音振幅
     */
    public static int getAmplitude(short[] buffer, int readSize, int maxLevel) {
        double amplitude = 0;

        // Only the peak of the first readSize samples counts. With maxLevel 10, a peak of 3277 is
        // about -20 dB and maps to 9 × 28/48 + 1 = 6.25, returned as 6; a peak of 32767 gives 0 dB
        // and so 10.
        int maxAmplitude10 = 0;
        for (int i = 0; i < readSize; i++) {
            maxAmplitude10 = Math.max(maxAmplitude10, Math.abs(buffer[i]));
        }

        float db = (float) float2DB(maxAmplitude10 / 32767f);
        amplitude = map2range(db, -48f, 0f, 1, maxLevel);
        return (int) amplitude;
    }

    /**
     * A linear map followed by a clamp, so decibels outside -48..0 pin to targetMin or targetMax.
     */
    private static float map2range(float value, float valueMin, float valueMax,
                                   float targetMin, float targetMax) {
        value = (targetMax - targetMin) * (value - valueMin)
                / (valueMax - valueMin) + targetMin;

        return clamp(value, targetMin, targetMax);
    }

    private static float clamp(float value, float valueMin, float valueMax) {
        return Math.max(valueMin, Math.min(value, valueMax));
    }

    /**
     * 将转换为分贝
     */
    private static float float2DB(float value) {
        value = Math.abs(value);
        if (value > 0) {
            return (float) (Math.log10(value) * 20);
        } else {
            // Silence returns -9999.9, far below -48 dB, so an all-zero buffer maps to level 1.
            return -9999.9f;
        }
    }

    /**
     * 外部系统调用是否发生了系统音量的变化
     */
    public static boolean isSystemVolumeChanged(Context ctx) {

        // With no Context it reports a change without touching the stored volume.
        if (ctx == null) {
            return true;
        }


        float curVolume = RecordTool.getSystemVolume(ctx);
        // Differences under 0.01 count as no change. The stored value starts at 0 and is updated
        // only on a reported change, so the first call at any audible volume returns true.
        if (Math.abs(curVolume - sCurrentSysVolume) < 0.01) {
            // 如果两次的值较小，认为音量没有发生改变
            return false;
        }
        sCurrentSysVolume = curVolume;
        return true;
    }

    /**
     * 获取当前音量
     */
    public static float getSystemVolume(Context ctx) {
        float curVolume = 0;

        // Returns 0.6 with no Context. It returns 0 when AudioManager is missing, the maximum is 0
        // or a call throws. Otherwise the result is a fraction, e.g. 9 of 15 gives 0.6.
        if (ctx == null) {
            return 0.6f;
        }

        try {
            //获取音量
            AudioManager audioManager = (AudioManager) ctx.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                return 0;
            }

            //当前音量
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            //最大音量
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            if (maxVolume > 0) {
                curVolume = ((float) currentVolume) / ((float) maxVolume);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return curVolume;
    }
}
