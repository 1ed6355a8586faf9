package com.ximalaya.kidknowledge.pages.video.controller;

/**
 * Playback operations that a controller view drives through setCallback. Positions and durations
 * come back as long.
 */
public interface PlaybackCallback {
    void setVideoSize(int width, int height);

    void setResolution(int definition);

    void setVolume(int volume);

    void setScaleType(int scaleType);

    void seekTo(int position);

    void start();

    void pause();

    void stop();

    void resume();

    void setMuted(boolean muted);

    long getPosition();

    long getDuration();

    long getBufferedPosition();
}
