/*
 * Error overlay with a retry action. attach runs the base reset, inflates the overlay from
 * infoStub into lockView on first use, hides its v_default child and makes the overlay visible.
 * Clicking the retry view shows v_default again and forwards the click to the host layout.
 */
package com.ximalaya.kidknowledge.pages.videocourse.state;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerViews;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.PlayerController;

/**
 * 播放出错状态，可点击重试
 * */
public class ErrorControllerState extends  BaseControllerState  {


    @Override
    public boolean isShowing() {
        return false;
    }

    public ErrorControllerState(PlayerController controller) {
        super(controller);
    }

    @Override
    public void attach(@NonNull ControllerViews views, @NonNull FrameLayout layout) {
        super.attach(views, layout);

        if (views.lockView == null) {
            buildOverlay(views, layout);
        }

        if (views.lockView != null){
            //退出样式
            views.lockView.findViewById(R.id.v_default).setVisibility(View.INVISIBLE);
            //异常界面
            views.lockView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void buildOverlay(@NonNull ControllerViews views, @NonNull FrameLayout layout) {
        // Without infoStub nothing is inflated, lockView stays null and attach shows no overlay; a
        // non-null lockView means the overlay was already built.
        if (views.lockView != null || views.infoStub == null) {
            return;
        }
        views.lockView = views.infoStub.inflate();

        // The retry listener is attached only at inflation, and only when the host layout is an
        // OnClickListener.
        if (layout instanceof View.OnClickListener) {
            views.lockView.findViewById(R.id.video_retry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    views.lockView.findViewById(R.id.v_default).setVisibility(View.VISIBLE);
                    ((View.OnClickListener) layout).onClick(v);
                }
            });
        }
    }

    @Override
    public boolean isNormal() {
        return false;
    }
}
