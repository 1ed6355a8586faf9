package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

/**
 * The controller as the host of the progress and seek hints, which hand back the position they offered.
 */
public interface ControllerHost extends PlayerController {
    void exitProgressHint(int position);

    void exitSeekHint(int position);
}
