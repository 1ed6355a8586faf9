/*
 * Bottom-left hint bar for subclasses: a horizontal layout with a white text view and a blue
 * highlight text view, kept in views.backView, views.elapsedText and views.totalText. attach does
 * not call the base attach; it shows the buffering view and hides a set of other views itself. It
 * leaves errorView untouched, so a subclass that sets errorView before calling attach changes
 * where the bar sits. The first attach builds the bar, and later ones reposition and show it.
 */
package com.ximalaya.kidknowledge.pages.videocourse.state;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;
import com.ximalaya.ting.android.xmplaysdk.video.util.VideoDisplayUtils;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerViews;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.PlayerController;

/**
 * 此状态下，底部居左显示提示。
 * */
public abstract class HintControllerState extends BaseControllerState {

    public HintControllerState(PlayerController controller) {
        super(controller);
    }

    @Override
    public void attach(@NonNull ControllerViews views, @NonNull FrameLayout layout) {

        //loading view 是正常显示
        if (views.bufferingView != null){
            views.bufferingView.setVisibility(View.VISIBLE);
        }

        //以下隐藏
        if (views.subtitleText != null) {
            views.subtitleText.setVisibility(View.GONE);
        }
        if (views.titleText != null){
            views.titleText.setVisibility(View.INVISIBLE);
        }

        if (views.lockView != null){
            views.lockView.setVisibility(View.INVISIBLE);
        }
        if (views.replayView != null) {
            views.replayView.setVisibility(View.INVISIBLE);
        }
        if (views.nextView != null) {
            views.nextView.setVisibility(View.INVISIBLE);
        }
        if (views.settingsView != null) {
            views.settingsView.setVisibility(View.INVISIBLE);
        }

        views.videoContainer.setVisibility(View.INVISIBLE);

        // backView doubles as the built flag; buildOverlay has no guard of its own, so a second
        // call would add another bar.
        if (views.backView == null) {
            buildOverlay(views, layout);
        }   else {
            //根据错误视图和底部栏的可见性调整底部边距
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) views.backView.getLayoutParams();
            // Same margin rule as buildOverlay. errorView and bottomBar both visible gives 95dp,
            // errorView visible with bottomBar hidden gives 55dp, and errorView not visible gives
            // 35dp. If either view is null the previous margin stays. For example,
            // ModeSwitchingState sets errorView visible first, so with the bottom bar hidden the
            // hint sits 55dp up.
            if (views.errorView != null && views.bottomBar != null) {
                if (views.errorView.getVisibility() == View.VISIBLE) {
                    if (views.bottomBar.getVisibility() == View.VISIBLE) {
                        params.bottomMargin = DensityUtils.dpToPx(layout.getContext(), 95);
                    } else {
                        params.bottomMargin = DensityUtils.dpToPx(layout.getContext(), 55);
                    }
                } else {
                    params.bottomMargin = DensityUtils.dpToPx(layout.getContext(), 35);
                }
            }
            views.backView.setLayoutParams(params);
            views.backView.setVisibility(View.VISIBLE);
            // elapsedText and totalText are used without null checks because buildOverlay sets
            // them together with backView.
            views.elapsedText.setVisibility(View.VISIBLE);
            views.totalText.setVisibility(View.VISIBLE);//高亮文字部分
        }
        if (views.bufferingView != null){
            views.bufferingView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void buildOverlay(@NonNull ControllerViews views, @NonNull FrameLayout layout) {
        Context ctx = layout.getContext();
        /*根布局*/
        LinearLayout hintLayout = new LinearLayout(ctx);
        hintLayout.setPadding(VideoDisplayUtils.dpToPx(ctx, 15), VideoDisplayUtils.dpToPx(ctx, 6),
                VideoDisplayUtils.dpToPx(ctx, 15), VideoDisplayUtils.dpToPx(ctx, 6));
        hintLayout.setOrientation(LinearLayout.HORIZONTAL);
        hintLayout.setBackgroundResource(R.drawable.background_video_hint);
        hintLayout.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        flp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // When errorView or bottomBar is null the margin stays 0, leaving the bar on the bottom
        // edge.
        if (views.errorView != null && views.bottomBar != null) {
            if (views.errorView.getVisibility() == View.VISIBLE) {
                if (views.bottomBar.getVisibility() == View.VISIBLE) {
                    flp.bottomMargin = DensityUtils.dpToPx(layout.getContext(), 95);
                } else {
                    flp.bottomMargin = DensityUtils.dpToPx(layout.getContext(), 55);
                }
            } else {
                flp.bottomMargin = DensityUtils.dpToPx(layout.getContext(), 35);
            }
        }
        flp.leftMargin = DensityUtils.dpToPx(layout.getContext(), 15);

        // The white text view is left empty here; subclasses set its content after attach.
        TextView elapsedText = new TextView(ctx);
        elapsedText.setTextSize(12);
        elapsedText.setTextColor(Color.parseColor("#ffffff"));
        hintLayout.addView(elapsedText);
        views.elapsedText = elapsedText;

        // 高亮文字部分
        TextView totalText = new TextView(ctx);
        totalText.setTextSize(12);
        totalText.setTextColor(Color.parseColor("#38adff"));
        totalText.setPadding(DensityUtils.dpToPx(layout.getContext(), 4 ), 0, 0, 0);
        hintLayout.addView(totalText);
        views.totalText = totalText;

        // These rules apply only if rootLayout is a RelativeLayout; the bar is then recorded as
        // backView so later attaches reuse it.
        views.rootLayout.addView(hintLayout, flp);
        views.backView = hintLayout;
    }
}
