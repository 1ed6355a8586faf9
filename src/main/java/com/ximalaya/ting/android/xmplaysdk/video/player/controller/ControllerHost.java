package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

/**
 * The controller as the host of the progress and seek hints.
 */
public interface ControllerHost extends PlayerController {
    /** 跳转到给定位置（毫秒） */
    void seekToMs(long position);
}
