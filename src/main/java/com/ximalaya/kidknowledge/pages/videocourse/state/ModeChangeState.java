/*
 * Hint state that shows a mode-change message in the hint bar's white text and hides the highlight
 * text. errorView is made invisible before the inherited attach runs, so the bar gets the 35dp
 * bottom margin whenever bottomBar is also non-null. Action type 3 returns the controller to the
 * normal state; other types are left unhandled.
 */
package com.ximalaya.kidknowledge.pages.videocourse.state;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerViews;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.PlayerController;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.IControllerStateContext;

import java.util.Locale;

public class ModeChangeState extends HintControllerState {

    private String modeChangeMessage;

    @Override
    public void attach(@NonNull ControllerViews views, @NonNull FrameLayout layout) {
        if (views.errorView != null) {
            views.errorView.setVisibility(View.INVISIBLE);
        }
        super.attach(views, layout);
        if (views.totalText != null) {
            views.totalText.setVisibility(View.GONE);//高亮文字部分
        }
        if (views.elapsedText != null) {
            views.elapsedText.setText(modeChangeMessage);
        }
    }


    public ModeChangeState(PlayerController controller, String mode) {
        super(controller);
        // A null mode is formatted as the text null.
        modeChangeMessage = String.format(Locale.US, "正在切换至%s模式", mode);
    }

    @Override
    public boolean addAction(int actionType, @NonNull IControllerStateContext controller) {
        if (actionType == 3) {
            controller.switchToNormalState(true);
            return true;
        }
        return false;
    }

    /**
     * Returns false in place of the base answer taken from allowsAutoHide.
     */
    @Override
    public boolean isLocked() {
        return false;
    }
}
