/*
 * Layer for the restart state. It lazily builds a centered replay button in titleText, then makes
 * that button and the buffering view visible. The button is created once per ControllerViews:
 * attach calls buildOverlay only when titleText is null, and buildOverlay itself also returns
 * early when titleText is set. Tapping the button restarts playback when the parent FrameLayout is
 * also a PlayerControl. The layer is not sticky and passes every action to BaseControllerState.
 */
package com.ximalaya.kidknowledge.pages.videocourse.state;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerViews;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.IControllerStateContext;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.PlayerControl;
import com.ximalaya.ting.android.xmplaysdk.video.util.DimensionUtil;

public class ControllerStateRestart extends BaseControllerState {
    public ControllerStateRestart(IControllerStateContext controller) {
        super(controller);
    }
    @Override
    public void attach(ControllerViews customView, FrameLayout parent) {
        super.attach(customView, parent);
        // After the first attach titleText is set, so later attaches reuse the same button instead
        // of adding another child.
        if (customView.titleText == null) {
            buildOverlay(customView, parent);
        }

        if (customView.bufferingView != null) {
            customView.bufferingView.setVisibility(View.VISIBLE);
        }
        if (customView.titleText != null) {
            customView.titleText.setVisibility(View.VISIBLE);
        }
        TextView title = customView.infoText;

    }

    @Override
    public boolean isSticky() {
        return false;
    }

    @Override
    public boolean addAction(int action, IControllerStateContext context) {
        return super.addAction(action, context);
    }

    @Override
    protected void buildOverlay(@NonNull ControllerViews customView, @NonNull FrameLayout parent) {
        if (customView.titleText != null) {
            return;
        }

        Context contextInner = parent.getContext();
        // The button text is 重新观看, at size 18. The 30 dp horizontal and 10 dp vertical padding is
        // turned into pixels with the parent's context.
        customView.titleText = createRestartButton(parent.getContext(), "重新观看");
        customView.titleText.setTextSize(18);
        customView.titleText.setPadding(
                DimensionUtil.dp2px(contextInner, 30.0F), DimensionUtil.dp2px(contextInner, 10.0F),
                DimensionUtil.dp2px(contextInner, 30.0F), DimensionUtil.dp2px(contextInner, 10.0F));
        customView.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the parent does not implement PlayerControl, the tap does nothing.
                if(parent instanceof  PlayerControl) {
                    ((PlayerControl) parent).restartPlayback();
                }
            }
        });
        // -2 is WRAP_CONTENT for both sides, and Gravity.CENTER places the button in the middle of
        // the parent.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        layoutParams.gravity = Gravity.CENTER;
        // addView without an index appends the button, so it is drawn above the parent's existing
        // children.
        parent.addView(customView.titleText, layoutParams);
    }


}
