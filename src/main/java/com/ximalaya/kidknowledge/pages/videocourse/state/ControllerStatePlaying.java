/*
 * Loading layer for active playback. attach runs the parent layout, makes the buffering and error
 * views visible and puts lockView back to the visibility it had before. Action 0 moves to the
 * smooth-resolution state and action 7 to the normal state with false. Anything else returns
 * false.
 */
package com.ximalaya.kidknowledge.pages.videocourse.state;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerViews;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.IControllerStateContext;

public class ControllerStatePlaying extends LoadingControllerState {

    public ControllerStatePlaying(IControllerStateContext controller) {
        super(controller);
    }

    @Override
    public void attach(ControllerViews customView, FrameLayout parent) {
//        lockView 保持 attach 前的可见性
        int titleVisibility = customView.lockView != null ? customView.lockView.getVisibility() : View.INVISIBLE;
        // When lockView is null the INVISIBLE default is never applied, because the restore below
        // is skipped too.
        super.attach(customView, parent);
        View back = customView.shareView;
        if (customView.bufferingView != null) {
            customView.bufferingView.setVisibility(View.VISIBLE);
        }
        if (customView.errorView != null) {
            customView.errorView.setVisibility(View.VISIBLE);
        }
        TextView title = customView.infoText;

        back = customView.shareView;
        if (customView.lockView != null) {
            customView.lockView.setVisibility(titleVisibility);
        }
    }

    @Override
    public boolean addAction(int action, @NonNull IControllerStateContext context) {
        // Neither branch calls super.addAction, so actions other than 0 and 7 are never passed on.
        if (action == 0) {
            context.switchToSmoothResolutionState();
            return true;
        } else if (action == 7) {
            context.switchToNormalState(false);
            return true;
        }
        return false;
    }
}
