/*
 * Callbacks for playback events, each keyed by the media url. Times and positions are passed as
 * long values, and errors as a long type code.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player;

public interface PlayEventReporter {

    void onEventStart(String url);

    void onEventProgress(String url, long progress);

    void onEventRange(String url, long from, long to);

    void onEventEnd(String url);

    void onEventError(String url, long errorType);

    //开始，完成
    void onEventBuffer(String url, long startTime, long endTime);

    void onEventPause(String url);

    void onEventSeek(String url, long from, long to);

    /**
     * Like onEventSeek, a skip reports both the start and end points of the jump.
     */
    void onEventSkip(String url, long from, long to);
}
