/*
 * Purchase overlay for an album: it supplies the message and button texts, and a click on the
 * button calls onShow on the listener given at construction. No secondary button appears because
 * hasSecondaryButton is not overridden.
 */
package com.ximalaya.kidknowledge.pages.videocourse.state;

import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerListener;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.PlayerControl;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.PlayerController;

/**
 * 购买专辑
 * */
public class BuyAlbumControllerState extends BaseTemplateControllerState {

    private ControllerListener listener;

    public BuyAlbumControllerState(PlayerController controller, ControllerListener listener) {
        super(controller);
        this.listener = listener;
    }

    @Override
    String getMessageText() {
        return "购买专辑后可观看视频";
    }

    @Override
    String getButtonText() {
        return "立即购买";
    }

    @Override
    void onPurchaseClicked(PlayerControl control) {
        // A null listener makes the click do nothing.
        ControllerListener listener = this.listener;
        if (listener != null) {
            listener.onShow();
        }
    }

    @Override
    public boolean isShowing() {
        return false;
    }
}
