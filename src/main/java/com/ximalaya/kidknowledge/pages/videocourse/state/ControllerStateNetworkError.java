/*
 * Template layer for a lost network. It supplies a fixed message and a retry label and reports
 * itself not sticky. Its onPurchaseClicked hook calls startPlayback on the PlayerControl it is
 * given.
 */
package com.ximalaya.kidknowledge.pages.videocourse.state;

import com.ximalaya.ting.android.xmplaysdk.video.player.controller.IControllerStateContext;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.PlayerControl;

public class ControllerStateNetworkError extends BaseTemplateControllerState {
   public ControllerStateNetworkError(IControllerStateContext controller) {
        super(controller);
    }

    @Override
    void onPurchaseClicked(PlayerControl controller) {
        controller.startPlayback();
    }

    @Override
    public boolean isSticky() {
        return false;
    }

    @Override
    String getMessageText() {
        return "世界最遥远的距离就是断网";
    }

    @Override
    String getButtonText() {
        return "立即重试";
    }
}
