/*
 * Hint layer that announces the next item. It stores a possibly shortened hint, shows it in
 * elapsedText after a fixed prefix, and labels totalText as play-now. Actions 3 and 4 and leaving
 * the state all pass the hint to showMessageState. onLeave also refreshes the views, and other
 * actions fall through to HintControllerState.
 */
package com.ximalaya.kidknowledge.pages.videocourse.state;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerViews;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.IControllerStateContext;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.VideoController;

public class ControllerStateNextHint extends HintControllerState {
    private String nextHint;

    public ControllerStateNextHint(IControllerStateContext controller, String nextHint) {
        super(controller);
        // Hints longer than 15 characters keep their first 16 characters plus an ellipsis. A
        // 20-character hint becomes 19 characters, and a 16-character hint stays whole but still
        // gains the ellipsis. A null hint is stored as null and shows as 接下来：null.
        if(nextHint != null && nextHint.length()>15 ) {
            this.nextHint = nextHint.substring(0,16) +"...";
        }else  {
            this.nextHint = nextHint;
        }
    }

    @Override
    public void attach(@NonNull ControllerViews customView, @NonNull FrameLayout parent) {
        // The error view becomes VISIBLE before super.attach runs, as in
        // ControllerStateSmoothResolution.
        if(customView.errorView != null) {
            customView.errorView.setVisibility(View.VISIBLE);
        }
        super.attach(customView, parent);
        if (customView.backView != null) {
            customView.backView.setVisibility(View.VISIBLE);
        }
        if (customView.elapsedText != null) {
            customView.elapsedText.setText("接下来："+ nextHint);
            customView.elapsedText.setVisibility(View.VISIBLE);
        }
        if (customView.totalText != null) {
            customView.totalText.setText("立即播放");
            // The listener is attached to backView, not to totalText, and only in the branch where
            // totalText exists.
            customView.backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     // The click only resumes and completes playback when the parent is a
                     // VideoController. Otherwise the tap does nothing. stopPlayback runs before
                     // onCompletion.
                     if(parent instanceof  VideoController) {
                         VideoController videoController = (VideoController) parent;
                         videoController.stopPlayback();
                         videoController.onCompletion(null);
                     }

                }
            });
            customView.totalText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean addAction(int action, @NonNull IControllerStateContext context) {
        // Both actions are consumed after posting the hint as a message, so they never reach the
        // parent's handling.
        if (action == 4
                || action == 3) {
                context.showMessageState(nextHint);
            return true;
        } else {
            return super.addAction(action, context);
        }
    }

    @Override
    public void onLeave() {
        ((IControllerStateContext) controller).showMessageState(this.nextHint);
        controller.updateViewByState();
    }

    @Override
    public boolean isSticky() {
        return true;
    }
}
