/*
 * Records one piece of original lyric text: its original start and end times and its character
 * range in the line's accumulated original text. endOffset is the length after appending, and
 * LrcEntry's searches treat it as inclusive.
 */
package com.ximalaya.kidknowledge.views.lrcview;

/**
 * 逐字歌词原文的时间及位置
 */
public class SubdivisionTimeInfo {

    /**
     * 原歌词的起始时间
     */
    public long originStartTime;
    /**
     * 原歌词的结束时间
     */
    public long originEndTime;
    /**
     * 偏移起始位置
     */
    public int startOffset = 0;

    /**
     * 偏移结束位置
     */
    public int endOffset = 0;

    public SubdivisionTimeInfo(long originStartTime, long originEndTime, int startOffset, int endOffset) {
        this.originStartTime = originStartTime;
        this.originEndTime = originEndTime;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }
}
