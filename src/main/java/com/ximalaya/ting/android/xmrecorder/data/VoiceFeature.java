/*
 * An immutable per-chunk summary of an amplitude level and whether background audio was present;
 * the mixer creates one for each encoded chunk.
 */
package com.ximalaya.ting.android.xmrecorder.data;

/**
 * 一个缓冲区长度的录音频谱：音量高度，以及这段是否混入了背景音
 */
public class VoiceFeature {
    private final int volume;
    private final boolean withBgSound;

    public VoiceFeature(int volume, boolean withBgSound) {
        this.volume = volume;
        this.withBgSound = withBgSound;
    }

    public int getVolume() {
        return volume;
    }

    public boolean isWithBgSound() {
        return withBgSound;
    }
}
