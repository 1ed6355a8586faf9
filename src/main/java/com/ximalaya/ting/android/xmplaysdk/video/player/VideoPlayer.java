/*
 * Frame layout that stacks a black background image, an IjkVideoView and a VideoController, and
 * forwards its public playback methods to the controller. The constructor runs init, which builds
 * the children through the overridable createVideoView and createController factories and
 * registers the controller for player events. init also starts an orientation listener and loads
 * the native player libraries with the loader from createLibLoader. The orientation listener asks
 * the Activity to follow the sensor once the device turns to match the mode reported by
 * isFullScreen, then switches itself off. Detaching from the window releases the player and drops
 * that listener.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.xmplaysdk.IjkVideoView;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.VideoController;

import tv.danmaku.ijk.media.player.IjkLibLoader;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayer extends FrameLayout {
    private static final String TAG = "VideoPlayer";

    /**
     * Protected so that subclasses can reach the view and controller built by the factories.
     */
    protected IjkVideoView videoView;
    protected VideoController controller;

    private ImageView backgroundView;

    public VideoPlayer(@NonNull Context context) {
        super(context);
        init();
    }

    public VideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The base answer is false, so in this class only the upright branch of the orientation
     * listener can act; subclasses override it.
     */
    public boolean isFullScreen(){
        return false;
    }

    /**
     * Re-arms the orientation listener after it has switched itself off. Does nothing once
     * onDetachedFromWindow has cleared the listener.
     */
    protected void enableOrientationListener(Configuration newConfig) {
        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The player is released on every detach, before the orientation listener is disabled and
        // dropped.
        videoView.releasePlayer(true);
        if (orientationListener == null)
            return;
        orientationListener.disable();
        orientationListener = null;
    }

    /**
     * Called from init inside the constructor, before subclass field initializers run, so
     * overrides must not depend on subclass fields. The same holds for createController and
     * createLibLoader.
     */
    protected IjkVideoView createVideoView() {
        return new VideoView(getContext());
    }

    private OrientationEventListener orientationListener;

    private void init() {
        final Context context = getContext();

        backgroundView = new ImageView(context);
        backgroundView.setBackgroundColor(Color.BLACK);
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams backgroundLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backgroundLayoutParams.gravity = Gravity.CENTER;
        // Added first, so the FrameLayout draws it beneath the video view. It shows whatever
        // bitmap setVideoBackground supplies.
        addView(backgroundView, backgroundLayoutParams);

        videoView = createVideoView();
        LayoutParams videoLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoLayoutParams.gravity = Gravity.CENTER;
        addView(videoView, videoLayoutParams);

        controller = createController(context);
        // One controller object acts as the media controller and also receives info, prepared,
        // error, completion, resolution and loading events.
        videoView.setMediaController(controller);
        videoView.setOnInfoListener(controller);
        videoView.setOnPreparedListener(controller);
        videoView.setOnErrorListener(controller);
        videoView.setOnCompletionListener(controller);
        videoView.setOnResolutionChangeListener(controller);
        videoView.setOnLoadingListener(controller);

        // Precondition: the context must be an Activity, or this cast throws ClassCastException
        // during construction.
        final Activity activity = (Activity) context;
        orientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Angles are in degrees. 0..20 or 340 and up is upright, and 160..200 is upside
                // down; 70..110 and 250..290 are sideways. For example, 90 while in full screen
                // takes the second branch. -1, reported when the device lies flat, matches neither
                // branch.
                if (orientation >= 0 && orientation <= 20 || orientation >= 340 || orientation >= 160 && orientation <= 200) { // 竖屏（顶部朝上或朝下）
                    if (!isFullScreen()) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        // Switched off after a single request; enableOrientationListener turns it
                        // back on.
                        orientationListener.disable();
                    }
                } else if ((orientation >= 70 && orientation <= 110 || orientation >= 250 && orientation <= 290)) { // 屏幕顶部朝右 ||屏幕顶部朝左
                    if (isFullScreen()) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        orientationListener.disable();
                    }
                }
            }
        };
        orientationListener.enable();
        try {
            // Catching Throwable also covers native link errors. The failure is only logged, and
            // construction continues.
            IjkMediaPlayer.loadLibrariesOnce(createLibLoader());
        } catch (Throwable e){
            e.printStackTrace();
            Log.e(TAG, "loadLibraries error", e);
        }
    }

    /**
     * Returns this so that calls can be chained, for example setVideoSource(...).start().
     */
    public VideoPlayer setVideoSource(VideoSource source,boolean needSeekTo,double notifyPlayStartTime,double firstAdPlayTime) {
        controller.setVideoSource(source,needSeekTo,notifyPlayStartTime, firstAdPlayTime);
        return this;
    }

    public void start() {
        controller.startPlayback();
    }

    public void restart() {
        controller.restartPlayback();
    }

    public void pause() {
        controller.pausePlayback();
    }

    public void release() {
        controller.stopPlayback();
    }

    public boolean isPrepared() {
        return videoView != null && videoView.isPrepared();
    }

    protected VideoController createController(Context context) {
        return new VideoController(context);
    }

    public int getPlayerType() {
        return videoView.getPlayerType();
    }

    public void setPlayerType(int playerType) {
        videoView.setPlayerType(playerType);
    }

    public boolean isPausedByUser() {
        return controller.isPausedByUser();
    }

    public void setPlayStateListener(PlayStateListener playStateListener) {
        controller.setPlayStateListener(playStateListener);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key events go only to the controller, and its result is returned; super.dispatchKeyEvent
        // is not called here.
        return controller.dispatchKeyEvent(event);
    }

    public void setRenderViewBackground(int color){
        videoView.setRenderViewBackgroundColor(color);
    }

    public void setPurchaseHintShown(boolean shown){
        controller.setPurchaseHintShown(shown);
    }

    public void setRestartShown(boolean shown){
        controller.setRestartShown(shown);
    }

    public void setPreviewShown(boolean shown){
        controller.setPreviewShown(shown);
    }

    public int getCurrentPosition(){
        // Returns 0 when there is no video view. getDuration below narrows the long duration to
        // int.
        return videoView != null ? videoView.getCurrentPosition() : 0;
    }

    public int getDuration(){
        return videoView != null ? (int) videoView.getDuration() : 0;
    }

    public void seekTo(int location){
        controller.seekToMs(location);
    }

    public void setVideoBackground(Bitmap bitmap){
        if(backgroundView == null){
            return;
        }
        backgroundView.setImageBitmap(bitmap);
    }

    /**
     * The base returns null. The result is passed to IjkMediaPlayer.loadLibrariesOnce during
     * construction, so an override runs before subclass fields are set.
     */
    protected IjkLibLoader createLibLoader(){
        return null;
    }
}
