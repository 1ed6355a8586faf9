/*
 * Abstract base that adds only createLoadingBar, which builds an indeterminate ProgressBar at
 * least 32dp in each direction, drawn with the app's loading drawable. Placing the bar is left to
 * subclasses.
 */
package com.ximalaya.kidknowledge.pages.videocourse.state;

import android.content.Context;
import android.widget.ProgressBar;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.PlayerController;

/**
 * 此状态下，中间一个loading的转圈。
 * */
public abstract class LoadingControllerState extends BaseControllerState {

    public LoadingControllerState(PlayerController controller) {
        super(controller);
    }

    protected ProgressBar createLoadingBar(Context ctx) {
        ProgressBar bar = new ProgressBar(ctx);
        bar.setMinimumWidth(DensityUtils.dpToPx(ctx, 32));
        bar.setMinimumHeight(DensityUtils.dpToPx(ctx, 32));
        bar.setIndeterminate(true);
        bar.setIndeterminateDrawable(ctx.getResources().getDrawable(R.drawable.video_progressbar_loading));
        return bar;
    }
}
