/*
 * A plain mutable record of one background-sound use, with no validation; every field is zero
 * until set.
 */
package com.ximalaya.ting.android.xmrecorder.data;

/**
 * 一段背景音的使用记录：背景音id、在录音中开始的时间和使用时长（毫秒）
 */
public class BgSoundUsage {
    private long bgmId;
    /**
     * Milliseconds stored as int, so the value tops out near 24.8 days.
     */
    private int startAt;
    private int duration;

    public long getBgmId() {
        return bgmId;
    }

    public void setBgmId(long bgmId) {
        this.bgmId = bgmId;
    }

    public int getStartAt() {
        return startAt;
    }

    public void setStartAt(int startAt) {
        this.startAt = startAt;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
