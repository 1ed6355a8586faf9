package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

/**
 * What a controller state asks of the controller it belongs to.
 */
public interface PlayerController {
    void updateViewByState();

    void toggleFullScreen();
}
