/*
 * Template for a centered purchase-style overlay with a message line and one or two buttons
 * beneath it. attach first lets the base class hide everything, then shows the video container and
 * builds the overlay once. It then fills and wires the overlay from the hooks getMessageText,
 * getButtonText, onPurchaseClicked, getSecondaryButtonText and onSecondaryClicked. The overlay
 * lives in shared ControllerViews fields: nextView holds the whole block, durationText the
 * message, positionText the main button and speedText the secondary button. Any other state that
 * touches those fields therefore sees these views.
 */
package com.ximalaya.kidknowledge.pages.videocourse.state;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;
import com.ximalaya.ting.android.xmplaysdk.video.util.VideoDisplayUtils;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerViews;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.PlayerControl;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.PlayerController;

/**
 * 用于购买弹窗等的基类
 * <p>
 * 使用线性布局，水平居中
 * 文字
 * 按钮
 */
public abstract class BaseTemplateControllerState extends BaseControllerState {
    public BaseTemplateControllerState(PlayerController controller) {
        super(controller);
    }

    /**
     * Overrides the base answer, so isShowing is false regardless of showsControls.
     */
    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public void attach(@NonNull ControllerViews views, @NonNull FrameLayout layout) {
        // Must run first: the base attach hides nextView and speedText, which this method then
        // shows or sets again.
        super.attach(views, layout);
        views.videoContainer.setVisibility(View.VISIBLE);
        // nextView doubles as the built flag, so the overlay is created only on the first attach.
        if (views.nextView == null) {
            buildOverlay(views, layout);
        }

        if (views.bufferingView != null) {
            views.bufferingView.setVisibility(View.VISIBLE);
        }

        if (views.nextView != null) {
            views.nextView.setVisibility(View.VISIBLE);
        }

        if (views.durationText != null) {
            views.durationText.setText(getMessageText());
        }

        if (views.positionText != null){
            views.positionText.setText(getButtonText());
        }

        // positionText is used without a null check; it is set once buildOverlay has run. Each
        // attach installs a fresh listener in place of the previous one.
        views.positionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing unless the host layout implements PlayerControl.
                if (layout instanceof PlayerControl) {
                    onPurchaseClicked((PlayerControl) layout);
                }
            }
        });

        if (views.speedText != null) {
            // With the default hasSecondaryButton of false, speedText is set GONE and keeps its
            // placeholder text.
            if (hasSecondaryButton()) {
                views.speedText.setText(getSecondaryButtonText());
                views.speedText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (layout instanceof PlayerControl) {
                            onSecondaryClicked((PlayerControl) layout);
                        }
                    }
                });
                views.speedText.setVisibility(View.VISIBLE);
            } else {
                views.speedText.setVisibility(View.GONE);
            }
        }
    }

    boolean hasSecondaryButton() {
        return false;
    }

    @Override
    protected void buildOverlay(@NonNull ControllerViews views, @NonNull FrameLayout layout) {

        // Returns early when the overlay already exists, so a second call adds no duplicate views.
        if (views.nextView != null) {
            return;
        }
        /*根布局-垂直+横向居中*/
        LinearLayout llyRoot = new LinearLayout(layout.getContext());
        llyRoot.setOrientation(LinearLayout.VERTICAL);
        llyRoot.setGravity(Gravity.CENTER_HORIZONTAL);

        /*提示文字*/
        views.durationText = createTextView(layout.getContext(), "未购买");
        views.durationText.setPadding(0,0, 0, VideoDisplayUtils.dpToPx(layout.getContext(), 15));
        LinearLayout.LayoutParams lpDesc = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        views.durationText.setLayoutParams(lpDesc);
        llyRoot.addView(views.durationText);
        /*操作按钮区域-包括一个、两个操作按钮*/
        LinearLayout llBottom = new LinearLayout(layout.getContext());
        llBottom.setOrientation(LinearLayout.HORIZONTAL);
        llBottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        llyRoot.addView(llBottom);

        /*操作按钮1-直接购买*/
        views.positionText = createRestartButton(layout.getContext(), "去购买");
        LinearLayout.LayoutParams lpRestart = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        views.positionText.setLayoutParams(lpRestart);
        llBottom.addView(views.positionText);

        /*操作按钮2-次购买*/
        views.speedText = createRestartButton(layout.getContext(), "去购买2");
        views.speedText.setBackgroundResource(R.drawable.video_bg_action_2);
        LinearLayout.LayoutParams lpSubscribe = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 10dp left margin spaces the second button from the first in the horizontal row.
        lpSubscribe.leftMargin = DensityUtils.dpToPx(layout.getContext(),10);
        views.speedText.setLayoutParams(lpSubscribe);
        llBottom.addView(views.speedText);


        /*整个购买布局，居中显示*/
        views.nextView = llyRoot;
        // Full width, content height and centered in rootLayout, which must be non-null; the
        // vertical layout's horizontal gravity then centers the text and the button row.
        RelativeLayout.LayoutParams rlpBuy = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlpBuy.addRule(RelativeLayout.CENTER_IN_PARENT);
        views.rootLayout.addView(views.nextView, rlpBuy);
    }




    //提示文本
    abstract String getMessageText();
    //按钮1的文案
    abstract String getButtonText();
    //按钮1的动作
    abstract void onPurchaseClicked(PlayerControl control);

    //按钮2的文案:
    String getSecondaryButtonText() {
        return "";
    }

    //按钮2的动作:
    void onSecondaryClicked(PlayerControl controller) {
    }


    @Override
    public boolean isNormal() {
        return false;
    }
}
