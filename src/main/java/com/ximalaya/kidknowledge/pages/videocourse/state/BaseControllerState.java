/*
 * Base layer for the player controller. attach puts the shared ControllerViews into a default
 * layout: the buffering view is visible, most other views are hidden and the video container is
 * invisible. Several ControllerLayer queries are answered through overridable hooks. isShowing
 * follows showsControls, isFullScreen negates isSticky, isAudioMode follows isDismissible,
 * isLandscape combines allowsPlayback and isBlocking, and isLocked follows allowsAutoHide.
 * enterFullScreen and hide call the onEnter and onLeave hooks, and subclasses add their own views
 * by overriding attach and buildOverlay.
 */
package com.ximalaya.kidknowledge.pages.videocourse.state;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.ting.android.xmplaysdk.video.util.VideoDisplayUtils;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerHost;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerLayer;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerListener;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerViews;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.PlayerController;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.IControllerStateContext;

public class BaseControllerState implements ControllerLayer{

    @Override
    public void setCallback(ControllerListener callback) {

    }

    /*init组件*/
    @Override
    public void attach(@NonNull ControllerViews views, @NonNull FrameLayout layout) {
        if (views.bufferingView != null){
            views.bufferingView.setVisibility(View.VISIBLE);
        }

        if (views.errorView != null){
            views.errorView.setVisibility(View.INVISIBLE);
        }

        if (views.subtitleText != null){
            views.subtitleText.setVisibility(View.GONE);
        }

        if (views.titleText != null){
            views.titleText.setVisibility(View.INVISIBLE);
        }

        if (views.lockView != null){
            views.lockView.setVisibility(View.INVISIBLE);
        }

        if (views.replayView != null){
            views.replayView.setVisibility(View.INVISIBLE);
        }

        if (views.nextView != null){
            views.nextView.setVisibility(View.INVISIBLE);
        }



        if (views.speedText != null){
            views.speedText.setVisibility(View.GONE);
        }

        if (views.settingsView != null){
            views.settingsView.setVisibility(View.INVISIBLE);
        }

        if (views.backView != null) {
            views.backView.setVisibility(View.GONE);
        }

        // videoContainer is the only view used without a null check, so attach requires it to be
        // set.
        views.videoContainer.setVisibility(View.INVISIBLE);

    }

    @Override
    public boolean isShowing() {
        return showsControls();
    }

    @Override
    public void enterFullScreen() {
        onEnter();
    }

    @Override
    public boolean isFullScreen() {
        // With the default isSticky of false this returns true; a subclass that becomes sticky
        // turns it false.
        return !isSticky();
    }

    @Override
    public boolean isAudioMode() {
        return isDismissible();
    }

    @Override
    public boolean isLandscape() {
        // True with the defaults (true and not false); it turns false when a subclass holds
        // playback back or becomes blocking.
        return allowsPlayback() && !isBlocking();
    }

    /** Gestures reach the controller while true. */
    public boolean showsControls() {
        return true;
    }

    /** A sticky state keeps its place: no hint state replaces it. */
    public boolean isSticky() {
        return false;
    }

    /** The normal state may replace this one. */
    public boolean isDismissible() {
        return true;
    }

    /** A blocking state waits for the user and is not hidden after buffering. */
    public boolean isBlocking() {
        return false;
    }

    /** False while the state holds playback back (e.g. the mobile-data prompt). */
    public boolean allowsPlayback() {
        return true;
    }

    /** The controls hide by themselves after a while. */
    public boolean allowsAutoHide() {
        return false;
    }

    public void onEnter() {
    }

    public void onLeave() {
    }

    /**
     * Stored for subclasses; nothing in this class reads it.
     */
    protected PlayerController controller;

    public BaseControllerState(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public boolean isLocked() {
        return allowsAutoHide();
    }

    @Override
    public boolean isNormal() {
        return true;
    }

    /**
     * No-op by default; subclasses create their overlay views here, and their attach decides when
     * to call it.
     */
    protected void buildOverlay(@NonNull ControllerViews views, @NonNull FrameLayout layout) {}

    @Override
    public boolean addAction(int actionType, @NonNull IControllerStateContext controller) {
        return false;
    }

    @Override
    public void hide() {
        onLeave();
    }

    /**
     * Keys reach a state only through the hints that override this; false leaves the key unhandled.
     */
    public boolean onKeyDown(int keyCode, @NonNull ControllerHost controller) {
        return false;
    }


    /**
     * Builds a 15sp white label with the given text and no layout params, leaving placement to the
     * caller.
     */
    @NonNull
    protected final TextView createTextView(Context ctx, String text) {
        TextView tvDesc = new TextView(ctx);
        tvDesc.setTextSize(15.0f);
        tvDesc.setText(text);
        tvDesc.setTextColor(Color.parseColor("#ffffff"));
        return tvDesc;
    }

    /**
     * Same text style as createTextView, plus 15dp horizontal and 10dp vertical padding converted
     * to pixels for this context, and the restart button background.
     */
    @NonNull
    protected final TextView createRestartButton(Context ctx, String text) {
        TextView tvRestart = new TextView(ctx);
        tvRestart.setTextSize(15.0f);
        tvRestart.setText(text);
        tvRestart.setTextColor(Color.parseColor("#ffffff"));
        tvRestart.setPadding(VideoDisplayUtils.dpToPx(ctx, 15), VideoDisplayUtils.dpToPx(ctx, 10),
                VideoDisplayUtils.dpToPx(ctx, 15), VideoDisplayUtils.dpToPx(ctx, 10));
        tvRestart.setBackgroundResource(R.drawable.video_bg_restart);
        return tvRestart;
    }
}
