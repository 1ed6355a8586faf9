/*
 * Connects a page to the LivePlayerView found under the root view given to attach. Page calls are
 * forwarded to that view, and the view's callbacks are passed back to the page's PlayerUiCallback.
 * Both references are set only in attach, so every other method assumes attach has already run.
 * Play-state changes switch the view's loading indicator on or off.
 */
package com.ximalaya.kidknowledge.pages.video.ui.presenter;

import android.app.Activity;
import android.view.View;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.pages.video.LivePlayerView;
import com.ximalaya.kidknowledge.pages.video.VideoDisplay;
import com.ximalaya.kidknowledge.pages.video.controller.PlaybackCallback;
import com.ximalaya.kidknowledge.pages.video.ui.PlayerPresenterContract;
import com.ximalaya.kidknowledge.pages.video.ui.PlayerViewContract;

public class LivePlayerPresenter implements LivePlayerView.LivePlayerListener, PlayerPresenterContract.PresenterActions {

    private PlayerViewContract.PlayerUiCallback contract;
    private LivePlayerView livePlayerView;
    private View rootView;

    @Override
    public void attach(PlayerViewContract.PlayerUiCallback contract, View rootView, Activity activity) {
        this.contract = contract;
        this.rootView = rootView;
        // The root view must contain live_video_player as a LivePlayerView, or the cast or the
        // calls after it fail.
        livePlayerView = (LivePlayerView) rootView.findViewById(R.id.live_video_player);
        livePlayerView.setLivePlayerViewCallback(this);
        livePlayerView.setActivity(activity);
        activity.getContentResolver();
    }

    @Override
    public void setVideoInfo(String videoUrl, VideoDisplay.Orientation orientation) {
        livePlayerView.startPlayback(videoUrl, true, 2);
        // A portrait video gets aspect ratio 1; every other orientation, including null, gets 0,
        // because the static constant is read without dereferencing the argument.
        if (orientation == orientation.PORTRAIT) {
            livePlayerView.setAspectRatio(1);
        } else {
            livePlayerView.setAspectRatio(0);
        }
    }

    @Override
    public void releasePlayer() {
        livePlayerView.releasePlayer();
    }

    @Override
    public void changeDisplayMode(int mode) {
        livePlayerView.changeDisplayMode(mode);
    }

    @Override
    public PlaybackCallback getControllerCallback() {
        return livePlayerView.getControllerCallback();
    }

    @Override
    public boolean isPlaying() {
        return livePlayerView.isPlaying();
    }

    @Override
    public void release() {
        livePlayerView.showLoading(false);
        livePlayerView.release();
    }

    @Override
    public void onPraiseSent(int count) {
        contract.onPraiseSent(count);
    }

    @Override
    public void onBackToLive() {
        // Going back to live is reported to the page as a video start.
        contract.onVideoStart();
    }

    @Override
    public void onPlayerExit() {
        contract.onPlayerExit();
    }

    @Override
    public void onEnterFullScreen() {
        contract.onEnterFullscreen();
    }

    @Override
    public void onExitFullScreen() {
        contract.onExitFullscreen();
    }

    @Override
    public void onPlayerRetry() {
        // A retry is handled here by switching the view to display mode 3; the page is not told.
        livePlayerView.changeDisplayMode(3);
    }

    @Override
    public void setPraiseCount(long count) {
        livePlayerView.setPariseNum(count);
    }

    @Override
    public void onPlayStateChanged(int state) {
        // States 3 and 1 hide the loading indicator; any other state, for example 2, shows it.
        if (state == 3 || state == 1) {
            livePlayerView.showLoading(false);
        } else {
            livePlayerView.showLoading(true);
        }
    }

    @Override
    public void onFloatHidden() {

    }

    @Override
    public void onFloatClosed() {

    }

    @Override
    public void setViewCount(long count) {
        livePlayerView.setTvNum(count);
    }

    @Override
    public void setPlaybackTime(long time) {
        livePlayerView.setTime(time);
    }
}
