/*
 * Adapts the player SDK's VideoController to video course pages. It picks the starting resolution
 * from a saved preference or the network type, and handles the orientation, resolution and speed
 * buttons with popup dialogs. It lays out the controls for the hosting activity's VideoShowState
 * and forwards player and user events to a single VideoEventListener as integer codes. Layout and
 * click handling need the context to be an activity implementing VideoShowStateProvider; otherwise
 * they return early. Clicks and popup displays are reported to PluginAgent through AspectJ join
 * points built once in a static initializer.
 */
package com.ximalaya.kidknowledge.pages.videocourse;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.pages.videocourse.state.ControllerStateFactory;
import com.ximalaya.kidknowledge.pages.videocourse.state.ControllerStateNextHint;
import com.ximalaya.kidknowledge.pages.videocourse.state.ControllerStateSwitchMode;
import com.ximalaya.kidknowledge.utils.PlaybackHelper;
import com.ximalaya.kidknowledge.widgets.BlurUtils;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseActivity;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.xmplaysdk.video.model.VideoInfo;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.StateFactory;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.VideoController;
import com.ximalaya.ting.android.xmplaysdk.video.util.AppUtils;
import com.ximalaya.ting.android.xmplaysdk.video.util.NetworkChecker;
import com.ximalaya.ting.android.xmplaysdk.video.dialog.ChooseResolutionDialog;
import com.ximalaya.ting.android.xmplaysdk.video.dialog.ChooseSpeedDialog;
import com.ximalaya.ting.android.xmplaysdk.video.dialog.GuidePopupWindow;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoControllerDecor extends VideoController {

    private static JoinPoint.StaticPart showResolutionDialogPart = null;
    private static JoinPoint.StaticPart showSpeedDialogPart = null;
    private static JoinPoint.StaticPart onClickPart = null;
    private static JoinPoint.StaticPart showGuidePart = null;

    /**
     * Set on the first isLandscapeContext call, so the preference is read at most once per
     * instance and every later call returns false.
     */
    private boolean guideChecked = false;
    /**
     * This is the single receiver of all event codes. Each hook checks it for null, so events are
     * dropped while it is unset.
     */
    private VideoEventListener eventListener;

    /**
     * Reschedules itself every 1000 ms until removed. viewHolder.shareView must be the
     * LoadingView built by createLoadingView, or the cast fails.
     */
    private Runnable netSpeedUpdater = new Runnable() {
        @Override
        public void run() {
            ((LoadingView) viewHolder.shareView).setNetSpeed(getNetSpeed());
            handler.postDelayed(this, 1000);
        }
    };

    static {
        // Runs at class load, so the StaticPart fields are set before any onClick or popup can
        // build a JoinPoint from them.
        initTracePoints();
    }

    // Static join points used by the click and popup tracing.
    private static void initTracePoints() {
        // Each StaticPart describes one traced site: either a showAtLocation call on one of the
        // three popup types, or the execution of onClick. Factory.makeJP later combines a part
        // with the live target and arguments.
        Factory factory = new Factory("VideoControllerDecor.java", VideoControllerDecor.class);
        showResolutionDialogPart = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "showAtLocation", "com.ximalaya.ting.android.xmplaysdk.video.view.ChooseResolutionDialog",
                "android.view.View:int:int:int", "parent:gravity:x:y", "", "void"), 174);
        showSpeedDialogPart = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "showAtLocation", "com.ximalaya.ting.android.xmplaysdk.video.view.ChooseSpeedDialog",
                "android.view.View:int:int:int", "parent:gravity:x:y", "", "void"), 211);
        onClickPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ximalaya.kidknowledge.pages.videocourse.VideoControllerDecor",
                "android.view.View", "view", "", "void"), 103);
        showGuidePart = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "showAtLocation", "com.ximalaya.ting.android.xmplaysdk.video.view.GuidePopupWindow",
                "android.view.View:int:int:int", "parent:gravity:x:y", "", "void"), 279);
    }

    public VideoControllerDecor(@NonNull Context context) {
        super(context);
    }

    public VideoControllerDecor(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoControllerDecor(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean isFreeDataAllowed() {
        return false;
    }

    @Override
    protected boolean isLandscapeContext(Context context) {
        // Decides whether the one-time landscape guide should show. The first call on an instance
        // returns true only if has_guide_shown was not yet saved, and it saves the flag at once,
        // so later instances get false. Example: on a fresh install the first call reads false,
        // saves true and returns true.
        if (!guideChecked) {
            boolean hasShown = SharedPreferencesUtil.getInstance(context).getBoolean("has_guide_shown", false);
            guideChecked = true;
            if (!hasShown) {
                SharedPreferencesUtil.getInstance(context).saveBoolean("has_guide_shown", true);
            }
            return !hasShown;
        }
        return false;
    }

    @Override
    protected void initViews() {
        // A saved default_resolution_index wins. Without one, Wi-Fi starts at index 0 and any
        // other network at index 1. onStateHint writes this same key.
        if (SharedPreferencesUtil.getInstance(getContext()).contains("default_resolution_index")) {
            sourceIndex = SharedPreferencesUtil.getInstance(getContext()).getInt("default_resolution_index", 0);
        } else {
            if (NetworkChecker.isWifi(getContext())) {
                sourceIndex = 0;
            } else {
                sourceIndex = 1;
            }
        }
        // Both indices are assigned before super.initViews() runs, so they are already in place
        // while it executes.
        resolutionIndex = sourceIndex;
        super.initViews();
    }

    @Override
    public void onClick(View v) {
        // The click is reported to the tracing aspect before any early return, so it is traced
        // even when it is then ignored.
        JoinPoint joinPoint = Factory.makeJP(onClickPart, this, this, v);
        PluginAgent.aspectOf().onClick(joinPoint);
        // Without an activity that implements VideoShowStateProvider, every click is dropped,
        // including ids the default branch would have passed to super.onClick.
        if (!(getContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) getContext();
        if (!(activity instanceof VideoShowStateProvider)) {
            return;
        }
        VideoShowStateProvider stateProvider = (VideoShowStateProvider) activity;
        switch (v.getId()) {
            case R.id.tv_switch_orientation:
            case R.id.iv_rotate:
                // There are three outcomes. In portrait, the second row is hidden, portrait is
                // requested and fullscreen exit is reported. When already PortraitFull, the row is
                // shown and exit is reported without touching orientation. Otherwise landscape is
                // requested and fullscreen entry is reported.
                if (AppUtils.isPortrait(activity)) {
                    secondLayout.setVisibility(GONE);
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    onExitFullscreen();
                } else {
                    if (stateProvider.getShowState() == VideoShowState.PortraitFull) {
                        secondLayout.setVisibility(VISIBLE);
                        onExitFullscreen();
                    } else {
                        secondLayout.setVisibility(VISIBLE);
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        onEnterFullscreen();
                    }
                }
                break;
            case R.id.video_iv_back:
                onBackHandled();
                break;
            case R.id.tv_change_resolution:
                // Items are the video URLs in source order, so dialog indices match
                // videoSource.segments indices.
                if (videoSource.segments != null) {
                    ArrayList<String> items = new ArrayList<>();
                    for (VideoInfo videoInfo : this.videoSource.segments) {
                        items.add(videoInfo.url);
                    }
                    // The dialog is built once and reused, so later taps keep its last selection.
                    // The initial selection is sourceIndex.
                    if (resolutionDialog == null) {
                        resolutionDialog = new ChooseResolutionDialog(getContext(), resolutionIndex);
                        resolutionDialog.setSelectedIndex(sourceIndex);
                        resolutionDialog.setOnDismissListener(() -> {
                            onResolutionDialogDismiss();
                        });
                    }
                    // Styling is reapplied on every tap because the show state can differ between
                    // taps. PortraitFull gets its own background, animation style and a fixed 360
                    // dp height. Other states get a plain color, the default style and a fixed 250
                    // dp width.
                    resolutionDialog.setClippingEnabled(false);
                    if (stateProvider.getShowState() == VideoShowState.PortraitFull) {
                        resolutionDialog.setContentBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_c8000000_radius16_top));
                        resolutionDialog.setAnimationStyle(R.style.video_window_from_bottom_style);
                        resolutionDialog.setContentSize(-1, DensityUtils.dipToPx(getContext(), 360));
                    } else {
                        resolutionDialog.setContentBackground(new ColorDrawable(getResources().getColor(R.color.color_c8000000)));
                        resolutionDialog.setAnimationStyle(R.style.video_window_style);
                        resolutionDialog.setContentSize(DensityUtils.dipToPx(getContext(), 250), -1);
                    }
                    // setItems returns the dialog itself. The local variable shadows the field for
                    // the traced show below.
                    ChooseResolutionDialog resolutionDialog = this.resolutionDialog.setItems(items);
                    // The join point carries the same arguments as the showAtLocation call. The
                    // finally block reports it to PluginAgent even if showing throws.
                    JoinPoint showJoinPoint = Factory.makeJP(showResolutionDialogPart, this, resolutionDialog,
                            new Object[]{this, Conversions.intObject(Gravity.RIGHT), Conversions.intObject(0), Conversions.intObject(0)});
                    try {
                        resolutionDialog.showAtLocation(this, Gravity.RIGHT, 0, 0);
                    } finally {
                        PluginAgent.aspectOf().afterShowAtLocation(showJoinPoint);
                    }
                    // The controls are hidden only after the dialog is shown. With null segments,
                    // this tap does nothing at all.
                    hide();
                }
                break;
            case R.id.tv_choose_speed:
                if (speedDialog == null) {
                    speedDialog = new ChooseSpeedDialog(getContext(), speedIndex);
                    speedDialog.setOnDismissListener(() -> {
                        onSpeedDialogDismiss();
                    });

                    // Labels are set only when the dialog is first built, so later changes to
                    // speedLabels are not shown.
                    speedDialog.setItems(speedLabels);
                }
                speedDialog.setClippingEnabled(false);
                // Sized and styled per show state, in the same way as the resolution dialog.
                if (stateProvider.getShowState() == VideoShowState.PortraitFull) {
                    speedDialog.setContentBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_c8000000_radius16_top));
                    speedDialog.setAnimationStyle(R.style.video_window_from_bottom_style);
                    speedDialog.setContentSize(-1, DensityUtils.dipToPx(getContext(), 360));
                } else {
                    speedDialog.setContentBackground(new ColorDrawable(getResources().getColor(R.color.color_c8000000)));
                    speedDialog.setAnimationStyle(R.style.video_window_style);
                    speedDialog.setContentSize(DensityUtils.dipToPx(getContext(), 250), -1);
                }
                // Traced like the resolution dialog, but anchored with Gravity.END instead of
                // Gravity.RIGHT.
                JoinPoint speedJoinPoint = Factory.makeJP(showSpeedDialogPart, this, speedDialog,
                        new Object[]{this, Conversions.intObject(Gravity.END), Conversions.intObject(0), Conversions.intObject(0)});
                try {
                    speedDialog.showAtLocation(VideoControllerDecor.this, Gravity.END, 0, 0);
                } finally {
                    PluginAgent.aspectOf().afterShowAtLocation(speedJoinPoint);
                }
                hide();
                break;
            default:
                super.onClick(v);
                break;

        }
    }

    /**
     * Runs when the resolution dialog closes. Without a media player nothing happens.
     */
    private void onResolutionDialogDismiss() {
        if (mediaPlayer == null) {
            return;
        }
        // Playback resumes first; this pauses any XmPlayerManager audio.
        startPlayback();
        int selected = resolutionDialog.getSelectedIndex();
        // A changed selection reports code 14 for index 0 or code 13 for index 1, through
        // onSpeedChanged and onQualityHigh. Other indices and an unchanged selection report
        // nothing.
        if (selected != sourceIndex) {
            if (selected == 0) {
                onSpeedChanged();
            } else if (selected == 1) {
                onQualityHigh();
            }
        }
        seekTo(selected);
    }

    private void onSpeedDialogDismiss() {
        // Without a media player the choice is dropped and speedIndex keeps its old value.
        if (mediaPlayer == null) {
            return;
        }
        startPlayback();
        int selected = speedDialog.getSelectedIndex();
        // speedIndex, the player speed and the button label all follow the selection, so
        // speedValues and speedLabels both need an entry at that index.
        speedIndex = selected;
        mediaPlayer.setSpeed(speedValues[selected]);
        // Index 3 shows a fixed label instead of its speedLabels entry.
        if (selected == 3) {
            speedButton.setText("倍速");
        } else {
            speedButton.setText(speedLabels.get(selected));
        }
    }

    /**
     * Recomputes the control layout for the current VideoShowState, setting each control's
     * visibility again on every call. The play button, gesture reset and open resolution dialog
     * are handled for any context. The rest needs a VideoShowStateProvider context.
     */
    public void fixTimeViewWidth() {
        updatePlayButton(isPlayingSafely());
        if (anchorView != null) {
            gestureHandler.reset();
            if (resolutionDialog != null && resolutionDialog.isShowing()) {
                resolutionDialog.dismiss();
            }
        }
        if (!(getContext() instanceof VideoShowStateProvider)) {
            return;
        }
        VideoShowStateProvider stateProvider = (VideoShowStateProvider) getContext();
        // In Standard, the second row and resolution button are hidden, both popups are closed and
        // state action 1 is applied. The orientation button ends up INVISIBLE because the later
        // assignment wins.
        if (stateProvider.getShowState() == VideoShowState.Standard) {
            secondLayout.setVisibility(GONE);
            playButton.setVisibility(View.VISIBLE);
            orientationButton.setVisibility(View.VISIBLE);
            if (speedDialog != null) {
                speedDialog.dismiss();
            }
            if (this.guideDialog != null && this.guideDialog.isShowing()) {
                this.guideDialog.dismiss();
            }
            // The view is redrawn from the state only when addAction returns true.
            if (state.addAction(1, this)) {
                updateViewByState();
            }
            if (orientationButton != null) {
                orientationButton.setVisibility(INVISIBLE);
            }
            // The more button is turned on only when rotateVisible is set; otherwise it is left as
            // it was.
            if (rotateVisible) {
                moreButton.setVisibility(View.VISIBLE);
            }
            resolutionButton.setVisibility(GONE);
        } else {
            // In fullscreen states, the play and more buttons are hidden and the second row is
            // shown. The rotate button shows only in PortraitFull, and the orientation button ends
            // up VISIBLE.
            playButton.setVisibility(GONE);
            secondLayout.setVisibility(VISIBLE);
            rotateButton.setVisibility(stateProvider.getShowState() == VideoShowState.PortraitFull ? VISIBLE : GONE);
            orientationButton.setVisibility(GONE);
            if (orientationButton != null) {
                orientationButton.setVisibility(VISIBLE);
            }
            moreButton.setVisibility(GONE);
            if (stateProvider.getShowState() == VideoShowState.LandscapeFull) {
                // Calling isLandscapeContext here uses up its one true result. If the activity is
                // not active at that moment, the guide is skipped and the saved flag still stays
                // set.
                if (isLandscapeContext(getContext())) {
                    if (this.guideDialog == null) {
                        createGuideDialog();
                    }
                    if (this.guideDialog != null && getContext() instanceof Activity && BaseActivity.isActive((Activity) getContext())) {
                        GuidePopupWindow guide = this.guideDialog;
                        JoinPoint guideJoinPoint = Factory.makeJP(showGuidePart, this, guide,
                                new Object[]{this, Conversions.intObject(Gravity.END), Conversions.intObject(0), Conversions.intObject(0)});
                        try {
                            guide.showAtLocation(this, Gravity.END, 0, 0);
                        } finally {
                            PluginAgent.aspectOf().afterShowAtLocation(guideJoinPoint);
                        }
                    }
                }
            } else {
                // Any non-Standard state other than LandscapeFull closes a showing guide and
                // applies state action 2.
                if (this.guideDialog != null && this.guideDialog.isShowing() && getContext() instanceof Activity && BaseActivity.isActive((Activity) getContext())) {
                    this.guideDialog.dismiss();
                }
                if (state.addAction(2, this)) {
                    updateViewByState();
                }
            }
            // The resolution button is shown only when the source has at least one segment. This
            // branch never hides it; onLayoutChanged does.
            if (videoSource != null && videoSource.segments != null && videoSource.segments.size() > 0) {
                resolutionButton.setVisibility(VISIBLE);
            }
        }
        LinearLayout.LayoutParams secondLp = (LinearLayout.LayoutParams) this.secondLayout.getLayoutParams();
        // The bottom margin is 20 dp in PortraitFull and 0 otherwise. It is applied by setting the
        // layout params again so the change takes effect.
        secondLp.bottomMargin = DensityUtils.dipToPx(getContext(), stateProvider.getShowState() == VideoShowState.PortraitFull ? 20 : 0);
        this.secondLayout.setLayoutParams(secondLp);
        if (gestureHandler != null) {
            // Gestures follow the portrait field, not the show state.
            gestureHandler.setGestureEnabled(portrait);
        }
    }

    @Override
    protected void onLayoutChanged() {
        if (!(getContext() instanceof VideoShowStateProvider)) {
            return;
        }
        // Same visibility rule as fixTimeViewWidth, except this also hides the button when there
        // are no segments, or when the context is a provider in Standard state.
        if (((VideoShowStateProvider) getContext()).getShowState() != VideoShowState.Standard && videoSource != null && videoSource.segments != null && videoSource.segments.size() > 0) {
            resolutionButton.setVisibility(VISIBLE);
        } else {
            resolutionButton.setVisibility(GONE);
        }
    }

    @Override
    protected Bitmap transformCover(Bitmap originBitmap) {
        return BlurUtils.stackBlur(getContext(), originBitmap, 5, 10);
    }

    @Override
    protected StateFactory createStateFactory() {
        return new ControllerStateFactory();
    }

    /**
     * Each of these hooks forwards one fixed code to eventListener.onStateChanged and does nothing
     * without a listener. The codes differ from hook to hook, so the listener tells them apart by
     * code alone.
     */
    @Override
    protected void onShareClicked() {
        if (eventListener != null) {
            eventListener.onStateChanged(0);
        }
    }

    @Override
    protected void onMoreClicked() {
        if (eventListener != null) {
            eventListener.onStateChanged(18);
        }
    }

    @Override
    public void onPlayClicked() {
        if (eventListener != null) {
            eventListener.onStateChanged(6);
        }
    }

    @Override
    public void onPauseClicked() {
        if (eventListener != null) {
            eventListener.onStateChanged(7);
        }
    }

    @Override
    protected void retryPlayback() {
        if (eventListener != null) {
            eventListener.onStateChanged(2003);
        }
    }

    @Override
    public void onBuffering() {
        if (eventListener != null) {
            eventListener.onStateChanged(8);
        }
    }

    @Override
    public void onBufferingEnd() {
        if (eventListener != null) {
            eventListener.onStateChanged(9);
        }
    }

    @Override
    public void onSeekComplete() {
        if (eventListener != null) {
            eventListener.onStateChanged(10);
        }
    }

    @Override
    public void onCompletion(@Nullable IMediaPlayer iMediaPlayer) {
        // super runs first, so the base completion handling finishes before the listener hears
        // code 4.
        super.onCompletion(iMediaPlayer);
        if (eventListener != null) {
            eventListener.onStateChanged(4);
        }
    }

    @Override
    public void startPlayback() {
        // Audio playing through XmPlayerManager is paused first, so it does not continue alongside
        // the video after the start.
        if (PlaybackHelper.isPlaying2()) {
            XmPlayerManager.getInstance(getContext()).pause();
        }
        super.startPlayback();
    }

    @Override
    protected void onStartedByUser() {
        if (eventListener != null) {
            eventListener.onStateChanged(11);
        }
    }

    @Override
    protected void onPausedByUser() {
        if (eventListener != null) {
            eventListener.onStateChanged(12);
        }
    }

    @Override
    public void onHideRequested() {
        if (eventListener != null) {
            eventListener.onStateChanged(21);
        }
    }

    @Override
    protected void onQualityHigh() {
        if (eventListener != null) {
            eventListener.onStateChanged(13);
        }
    }

    @Override
    protected void onSpeedChanged() {
        if (eventListener != null) {
            eventListener.onStateChanged(14);
        }
    }

    @Override
    protected void onEnterFullscreen() {
        if (eventListener != null) {
            eventListener.onStateChanged(16);
        }
    }

    @Override
    protected void onNearCompletion() {
        if (eventListener != null) {
            eventListener.onStateChanged(2002);
        }
    }

    @Override
    protected void onBackHandled() {
        if (eventListener != null) {
            eventListener.onStateChanged(17);
        }
    }

    @Override
    protected void onChooseSource() {
        if (eventListener != null) {
            eventListener.onStateChanged(19);
        }
    }

    @Override
    protected void onExitFullscreen() {
        if (eventListener != null) {
            eventListener.onStateChanged(20);
        }
    }

    @Override
    protected void onStateHint(int hint) {
        // The hint is stored under the key initViews reads, so the next controller built starts
        // from it.
        SharedPreferencesUtil.getInstance(getContext()).saveInt("default_resolution_index", hint);
    }

    @Override
    public void onSizeHint(int width, int height) {
        if (eventListener != null) {
            // Width and height are boxed into the args array in that order. The listener reads
            // them by position under code 15.
            Object[] args = {width, height};
            eventListener.onEvent(15, args);
        }
    }

    /**
     * Whether the current controller layer holds the screen locked against touches.
     */
    public boolean isTouchLocked() {
        return state != null && state.isLocked();
    }

    public boolean isNormalState() {
        // Unlike isTouchLocked, this does not check state for null. The next-hint and switch-mode
        // states count as not normal even when they report isNormal.
        return state.isNormal() && !(state instanceof ControllerStateNextHint) && !(state instanceof ControllerStateSwitchMode);
    }

    @Override
    protected void onToastHint(String message) {
        // Uses the application context, so the toast does not depend on this view's context.
        ToastUtils.messageToast(MainApplication.getInstance(), message, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onProgressHint(long delta) {
        if (eventListener != null) {
            Object[] args = {delta};
            // delta is boxed as a Long and sent under code 2004.
            eventListener.onEvent(2004, args);
        }
    }

    @Override
    protected View createLoadingView() {
        LoadingView loadingView = new LoadingView(getContext());
        loadingView.addVisibilityListener(new LoadingView.VisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                // Any pending update is removed first, so repeated VISIBLE calls keep a single
                // self-reposting chain, and any other visibility stops it. With no handler,
                // nothing is scheduled or removed.
                if (handler != null) {
                    handler.removeCallbacks(netSpeedUpdater);
                    if (visibility == VISIBLE) {
                        handler.post(netSpeedUpdater);
                    }
                }
            }
        });
        return loadingView;
    }

    public void setVideoEventListener(VideoEventListener eventListener) {
        // Replaces any earlier listener. Passing null silences every event code.
        this.eventListener = eventListener;
    }

    @Override
    public boolean isCustomLayout() {
        // True only for PortraitFull or LandscapeFull in a provider context. It is false for
        // Standard and for contexts that do not implement VideoShowStateProvider.
        return getContext() instanceof VideoShowStateProvider &&
                (((VideoShowStateProvider) getContext()).getShowState() == VideoShowState.PortraitFull || ((VideoShowStateProvider) getContext()).getShowState() == VideoShowState.LandscapeFull);
    }
}
