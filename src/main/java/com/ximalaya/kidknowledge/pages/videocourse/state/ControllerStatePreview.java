/*
 * Layer for the preview state. It is built with a ControllerListener that it keeps in a field.
 * attach runs the base layout, calls buildOverlay when replayView is absent, then shows the
 * buffering view, the subtitle text and, if present, the replay view. Action 2 switches to the
 * normal state with true, and other actions go to BaseControllerState.
 */
package com.ximalaya.kidknowledge.pages.videocourse.state;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerListener;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerViews;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.IControllerStateContext;

public class ControllerStatePreview extends BaseControllerState {
    @NonNull
    private ControllerListener listener;


    ControllerStatePreview(IControllerStateContext controller, @NonNull ControllerListener callback) {
        super(controller);
        listener = callback;
    }


    @Override
    public void attach(@NonNull ControllerViews customView, @NonNull FrameLayout parent) {
        super.attach(customView, parent);
        if (customView.replayView == null) {
            buildOverlay(customView, parent);
        }

        if (customView.bufferingView != null) {
            customView.bufferingView.setVisibility(View.VISIBLE);
        }
        if (customView.subtitleText != null) {
            customView.subtitleText.setVisibility(View.VISIBLE);
        }
        TextView title = customView.infoText;

        // This null check is still needed because buildOverlay can return without setting
        // replayView.
        if (customView.replayView != null) {
            customView.replayView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void buildOverlay(@NonNull ControllerViews customView, @NonNull FrameLayout parent) {
        if (customView.replayView != null) {
            return;
        }

        if(customView.replayView == null) {
            return;
        }

        if (parent.getChildCount() > 0) {
            parent.addView(customView.replayView, 1);
        } else {
            parent.addView(customView.replayView, 0);
        }
    }

    @Override
    public boolean addAction(int action, IControllerStateContext context) {
        // This is the only case in this package where switchToNormalState gets true. The other
        // layers pass false.
        if (action == 2) {
            context.switchToNormalState(true);
            return true;
        }

        return super.addAction(action, context);
    }


    @Override
    public boolean isSticky() {
        return false;
    }


}
