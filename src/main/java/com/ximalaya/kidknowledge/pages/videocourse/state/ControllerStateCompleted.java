/*
 * Hint layer built for the completed state. On attach it hides the error view before the base hint
 * layout runs. It handles only action 3, by switching to the smooth-resolution state, and it
 * reports itself sticky and not dismissible.
 */
package com.ximalaya.kidknowledge.pages.videocourse.state;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerViews;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.IControllerStateContext;

public class ControllerStateCompleted extends HintControllerState {
    public ControllerStateCompleted(IControllerStateContext controller) {
        super(controller);
    }

    @Override
    public void attach(ControllerViews customView, FrameLayout parent) {
        // The error view is set INVISIBLE, not GONE, so it keeps its layout space. A null
        // errorView is skipped, and super.attach then runs either way.
        if(customView.errorView != null) {
            customView.errorView.setVisibility(View.INVISIBLE);
        }
        super.attach(customView, parent);
    }

    @Override
    public boolean addAction(int action, @NonNull IControllerStateContext context) {
        boolean ret = false;
        if (action == 3) {
            context.switchToSmoothResolutionState();
            ret = true;
        }
        return ret;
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
