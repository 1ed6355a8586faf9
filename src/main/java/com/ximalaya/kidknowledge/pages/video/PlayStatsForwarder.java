/*
 * Adapts the player's event-reporter callbacks to a PlayStatsListener. XmVideoView wraps each
 * registered listener in one of these and hands it to the player. Each callback passes its event
 * name and numbers unchanged to one listener method. The only state kept is the listener given at
 * construction.
 */
package com.ximalaya.kidknowledge.pages.video;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.xmplaysdk.video.player.PlayEventReporter;

public class PlayStatsForwarder implements PlayEventReporter {

    @NonNull
    private PlayStatsListener listener;

    /**
     * There is no null check here; XmVideoView only builds a forwarder for a non-null listener.
     */
    public PlayStatsForwarder(PlayStatsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onEventStart(String event) {
        listener.recordEvent(event);
    }

    @Override
    public void onEventRange(String event, long from, long to) {
        listener.recordEventWithRange(event,from,to);
    }

    @Override
    public void onEventBuffer(String event, long from, long to) {
        listener.recordErrorWithRange(event, from, to);
    }

    @Override
    public void onEventProgress(String event, long value) {
        listener.recordEventWithValue(event,value);
    }

    @Override
    public void onEventSeek(String event, long from, long to) {
        listener.recordProgress(event, from, to);
    }

    @Override
    public void onEventSkip(String event, long from, long to) {
        listener.recordBuffer(event, from, to);
    }

    @Override
    public void onEventError(String event, long value) {
        listener.recordErrorWithValue(event,value);
    }

    @Override
    public void onEventEnd(String event) {
        listener.recordError(event);
    }

    @Override
    public void onEventPause(String event) {
        listener.recordComplete(event);
    }
}
