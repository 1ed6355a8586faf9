/*
 * Commands a controller view sends back to its player host: window position, display mode,
 * playback and sharing. It also offers read-only queries for the live statistics the view shows.
 */
package com.ximalaya.kidknowledge.pages.video.controller;

/**
 * Operations that a controller view drives through setCallback.
 */
public interface PlaybackCallback {
    void moveFloatWindow(int x, int y);

    void exitDisplayMode(int mode);

    void sendPraiseCount(int count);

    void setScaleType(int scaleType);

    void switchDisplayMode(int mode);

    void onShareClick();

    void stopPlayback();

    void replay();

    void backToLive();

    void setMuted(boolean muted);

    long getViewerCount();

    long getLiveTime();

    long getPraiseCount();
}
