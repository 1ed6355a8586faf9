/*
 * Receives a layer's show, hide, lock, unlock and full-screen changes; ControllerLayer.setCallback
 * takes one.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

public interface ControllerListener {
    void onShow();

    void onHide();

    void onLock();

    void onUnlock();

    void onFullScreenChange();
}
