/*
 * Controller layer for the normal state. attach makes the buffering and error views visible,
 * entering refreshes the views by state and leaving hides the controller. Only action 6 is
 * handled, by switching to the playing state.
 */
package com.ximalaya.kidknowledge.pages.videocourse.state;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerViews;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.IControllerStateContext;

public class ControllerStateNormal extends BaseControllerState {


    public ControllerStateNormal(IControllerStateContext controller) {
        super(controller);
    }

    @Override
    public void attach(ControllerViews customView, FrameLayout parent) {
        super.attach(customView, parent);
        if (customView.bufferingView != null) {
            customView.bufferingView.setVisibility(View.VISIBLE);
        }
        if (customView.errorView != null) {
            customView.errorView.setVisibility(View.VISIBLE);
        }

        TextView title = customView.infoText;
    }

    @Override
    public boolean addAction(int action, @NonNull IControllerStateContext context) {
        // Every other action returns false without reaching BaseControllerState.addAction.
        if (action == 6) {
            context.switchToPlayingState();
            return true;
        }
        return false;
    }

    @Override
    public void onLeave() {
        controller.hide();
    }


    @Override
    public void onEnter() {
        controller.updateViewByState();
    }

    /**
     * Reported dismissible, the opposite of the completed and switch-mode layers.
     */
    @Override
    public boolean isDismissible() {
        return true;
    }
}
