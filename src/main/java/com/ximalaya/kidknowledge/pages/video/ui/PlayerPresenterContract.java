/*
 * Declares what a page asks of a player presenter: attaching to views, loading a video, display
 * mode, playback state, release, and the counters and time shown on the player.
 */
package com.ximalaya.kidknowledge.pages.video.ui;

import android.app.Activity;
import android.view.View;

import com.ximalaya.kidknowledge.pages.video.VideoDisplay;
import com.ximalaya.kidknowledge.pages.video.controller.PlaybackCallback;

public interface PlayerPresenterContract {

    interface PresenterActions {

        /**
         * Call this first; LivePlayerPresenter finds its player view here, and its other methods
         * use that view.
         */
        void attach(PlayerViewContract.PlayerUiCallback contract, View rootView, Activity activity);

        void setVideoInfo(String videoUrl, VideoDisplay.Orientation orientation);

        void releasePlayer();

        void changeDisplayMode(int mode);

        PlaybackCallback getControllerCallback();

        boolean isPlaying();

        void release();

        void setPraiseCount(long count);

        void onPlayStateChanged(int state);

        void setViewCount(long count);

        void setPlaybackTime(long time);

    }
}
