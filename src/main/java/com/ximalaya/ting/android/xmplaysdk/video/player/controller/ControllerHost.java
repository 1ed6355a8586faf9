package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

/**
 * The controller as the host of hint states (progress and seek hints).
 */
public interface ControllerHost extends PlayerController {
}
