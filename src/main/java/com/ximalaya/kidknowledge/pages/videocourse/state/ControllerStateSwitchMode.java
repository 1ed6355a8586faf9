/*
 * Sticky, non-dismissible hint layer that holds a target mode name. Entering passes that name to
 * onNetworkLabel and refreshes the views. Action 3 passes the name again and is consumed, while
 * any other action returns false without reaching HintControllerState. attach makes the error view
 * INVISIBLE before the base layout.
 */
package com.ximalaya.kidknowledge.pages.videocourse.state;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerViews;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.IControllerStateContext;

public class ControllerStateSwitchMode extends HintControllerState {
    private String resumeTarget;

    /**
     * Package-private, so code outside this package builds it through
     * ControllerStateFactory.createSwitchModeState.
     */
    ControllerStateSwitchMode(IControllerStateContext controller, String resumeTarget) {
        super(controller);
        this.resumeTarget = resumeTarget;
    }

    @Override
    public boolean addAction(int action, @NonNull IControllerStateContext context) {
        if (action == 3) {
            context.onNetworkLabel(resumeTarget);
            return true;
        }
        return false;
    }

    @Override
    public void attach(@NonNull ControllerViews customView, @NonNull FrameLayout parent) {
        if(customView.errorView != null) {
            customView.errorView.setVisibility(View.INVISIBLE);
        }
        super.attach(customView, parent);
    }

    @Override
    public void onEnter() {
        // The label is sent before updateViewByState, so the refresh runs after onNetworkLabel has
        // received the mode.
        controller.onNetworkLabel(resumeTarget);
        controller.updateViewByState();
    }

    @Override
    public boolean isSticky() {
        return true;
    }

    @Override
    public boolean isDismissible() {
        return false;
    }
}
