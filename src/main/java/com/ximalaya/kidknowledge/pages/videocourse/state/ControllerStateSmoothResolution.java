/*
 * Sticky hint layer that asks whether to switch to smooth mode when the network lags. attach shows
 * the error and back views, writes the question into elapsedText and the smooth-mode label into
 * totalText, and sets a click on backView. Actions 3 and 4 return to the playing state and action
 * 7 to the normal state with false. Other actions go to HintControllerState.
 */
package com.ximalaya.kidknowledge.pages.videocourse.state;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerViews;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.IControllerStateContext;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.PlayerControl;

public class ControllerStateSmoothResolution extends HintControllerState {
    public ControllerStateSmoothResolution(IControllerStateContext controller) {
        super(controller);
    }

    @Override
    public void attach(@NonNull ControllerViews customView, @NonNull FrameLayout parent) {
        // VISIBLE here, as in the next-hint layer. The completed and switch-mode layers set the
        // error view INVISIBLE instead.
        if(customView.errorView != null) {
            customView.errorView.setVisibility(View.VISIBLE);
        }
        super.attach(customView, parent);
        if (customView.backView != null) {
            customView.backView.setVisibility(View.VISIBLE);
        }
        if (customView.elapsedText != null) {
            customView.elapsedText.setText("网络有点卡，是否切换到 ");
            customView.elapsedText.setVisibility(View.VISIBLE);
        }
        if (customView.totalText != null) {
            customView.totalText.setText("流畅模式");
            // The tap seeks to position 0 only when the parent is a PlayerControl. As in
            // ControllerStateNextHint, the listener is set on backView and only when totalText
            // exists.
            customView.backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(parent instanceof PlayerControl) {
                        ((PlayerControl)parent).seekTo(0);
                    }
                }
            });
            customView.totalText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean addAction(int action, @NonNull IControllerStateContext context) {
        // Actions 3 and 4 both leave this hint for the playing state, so it goes away without a
        // mode change.
        if (action == 4
                || action == 3) {
            context.switchToPlayingState();
            return true;
        } else if(action == 7) {
            context.switchToNormalState(false);
            return true;
        } else {
            return super.addAction(action, context);
        }
    }

    @Override
    public boolean isSticky() {
        return true;
    }
}
