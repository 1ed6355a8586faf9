/*
 * Adapts the SDK's VideoPlayer to VideoPlayerControl. Most methods forward to the inherited
 * controller or videoView. Features that only VideoControllerDecor offers are reached through
 * instanceof checks, which otherwise do nothing or return false. The create methods return
 * VideoControllerDecor, NativeLibLoader and XmVideoView instances. Starting playback schedules a
 * blurred snapshot of the current frame as the background, and the stored orientation listener is
 * disabled and dropped on detach. Full-screen state is read from the context when it is a
 * VideoShowStateProvider.
 */
package com.ximalaya.kidknowledge.pages.videocourse;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.OrientationEventListener;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.widgets.BlurUtils;
import com.ximalaya.ting.android.xmplaysdk.IjkVideoView;
import com.ximalaya.ting.android.xmplaysdk.video.player.VideoPlayer;
import com.ximalaya.ting.android.xmplaysdk.video.player.VideoSource;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.VideoController;

import tv.danmaku.ijk.media.player.IjkLibLoader;

public class VideoPlayerImpl extends VideoPlayer implements VideoPlayerControl {
    /**
     * Set by setOrientationEventListener; disabled and cleared in onDetachedFromWindow.
     */
    @Nullable private OrientationEventListener orientationEventListener;

    public VideoPlayerImpl(Context context) {
        super(context);
    }

    /**
     * The listener is cast to VideoSource, so callers must pass an object that is also a
     * VideoSource or a ClassCastException follows; the base result is cast back to
     * VideoPlayerControl.
     */
    @Override public VideoPlayerControl playWithSeek(PlayStatsListener source, boolean isCheckLegal, double start, double end) {
        return (VideoPlayerControl) super.setVideoSource((VideoSource) source, isCheckLegal, start, end);
    }

    /**
     * Same as playWithSeek with the legality check off and start and end both 0.
     */
    @Override public VideoPlayerControl play(PlayStatsListener source) {
        return (VideoPlayerControl) super.setVideoSource((VideoSource) source, false, 0, 0);
    }

    /**
     * 返回视频信息
     */
    @Override
    public VideoSource getVideoSource() {
        return controller.getVideoSource();
    }

    @Override
    public VideoController getVideoController() {
        return controller;
    }

    @Override public void start() {
        super.start();
        // After the base starts playback, a blurred copy of the current frame becomes the
        // background two seconds later, on the main looper.
        new Handler(Looper.getMainLooper()).postDelayed(this::applyBlurredBackground,2 * 1000);
    }

    @Override
    public void setTitle(String title) {
        controller.setTitle(title);
    }

    @Override
    public void setOrientationEventListener(OrientationEventListener orientationEventListener) {
        this.orientationEventListener = orientationEventListener;
    }

    /**
     * Reached from the public onConfigChanged.
     */
    @Override
    protected void enableOrientationListener(Configuration newConfig) {
        super.enableOrientationListener(newConfig);
    }

    @Override protected VideoController createController(Context context) {
        return new VideoControllerDecor(context);
    }

    @Override protected IjkLibLoader createLibLoader() {
        return new NativeLibLoader();
    }

    /**
     * Silently ignored when the controller is not a VideoControllerDecor.
     */
    @Override public void setVideoEventListener(VideoEventListener eventListener) {
        if (controller instanceof VideoControllerDecor) {
            VideoControllerDecor controller = (VideoControllerDecor) VideoPlayerImpl.this.controller;
            controller.setVideoEventListener(eventListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Base cleanup runs first; disabling the listener stops its sensor callbacks before the
        // reference is released.
        super.onDetachedFromWindow();
        if (orientationEventListener != null) {
            orientationEventListener.disable();
            orientationEventListener = null;
        }
    }

    @Override protected IjkVideoView createVideoView() {
        return new XmVideoView(getContext());
    }

    @Override public void setDataSource(String url) {
        // The url goes to the controller only. A decor controller is then shown, relabelled for
        // the url and refreshed, in that order.
        controller.onSeekQuality(url);
        if (controller instanceof VideoControllerDecor) {
            VideoControllerDecor controllerDecor = (VideoControllerDecor) controller;
            controllerDecor.show();
            controllerDecor.onNetworkLabel(url);
            controllerDecor.updateViewByState();
        }
    }

    @Override
    public boolean isTouchLocked() {
        // Returns false when the controller cannot lock touches.
        if (controller instanceof VideoControllerDecor) {
            VideoControllerDecor controller = (VideoControllerDecor) VideoPlayerImpl.this.controller;
            return controller.isTouchLocked();
        }
        return false;
    }

    @Override
    public boolean isFullScreen() {
        // A context without a show state is never full screen, and only LandscapeFull counts as
        // full screen.
        if (!(getContext() instanceof VideoShowStateProvider)) return false;
        VideoShowStateProvider stateProvider = (VideoShowStateProvider) getContext();
        VideoShowState showState = stateProvider.getShowState();
        return showState == VideoShowState.LandscapeFull;
    }

    /**
     * Visibility here toggles only the controller's rotate control.
     */
    @Override public void setControllerVisible(boolean visible) {
        controller.setRotateVisibility(visible);
    }

    @Override public void setPlayMode(int playMode) {
        controller.onSeekPosition(playMode);
    }

    @Override public void onConfigChanged(Configuration newConfig) {
        enableOrientationListener(newConfig);
    }

    @Override public boolean isLandscape() {
        return !controller.isPortrait();
    }

    @Override public void resume() {
        controller.resumePlayback();
    }

    @Override public void hideLoadingView() {
        controller.hideLoadingView();
    }

    @Override public int getVideoWidth() {
        return videoView.getVideoWidth();
    }

    @Override public int getVideoHeight() {
        return videoView.getVideoHeight();
    }

    /**
     * Returns early when no frame is available. Otherwise the frame is blurred with
     * BlurUtils.stackBlur, the blurred copy is set as the background, and the original is
     * recycled, so it must not be used afterwards.
     */
    public void applyBlurredBackground() {
        Bitmap bitmap = videoView.getCurrentFrame();
        if (bitmap == null) return;
        Bitmap blurBitmap = BlurUtils.stackBlur(getContext(), bitmap, 75, 75);
        super.setVideoBackground(blurBitmap);
        bitmap.recycle();
    }
}
