/*
 * Receives playback statistics as named events, either bare, with one value, or with a pair of
 * values. XmVideoView attaches implementations through PlayStatsForwarder, one forwarder per
 * listener.
 */
package com.ximalaya.kidknowledge.pages.video;

/**
 * 播放事件接口
 */

public interface PlayStatsListener {
    void recordEvent(String event);

    void recordEventWithValue(String event, long value);

    void recordEventWithRange(String event, long min, long max);

    void recordError(String event);

    void recordErrorWithValue(String event, long value);

    void recordErrorWithRange(String event, long min, long max);

    void recordComplete(String event);

    void recordProgress(String event, long oldValue, long newValue);

    void recordBuffer(String event, long oldValue, long newValue);
}
