package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

/**
 * Told when a touch gesture on the player (volume, brightness, seek) starts and ends.
 */
public interface IGestureCallback {
    void onGestureStart();

    void onGestureEnd();

    void onVolumeGestureEnd();

    void onBrightnessGestureEnd();

    void onSeekGestureEnd();
}
