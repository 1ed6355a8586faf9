/*
 * Joins the MediaController contract and the ijk media player listener callbacks (completion,
 * error, info, prepared and resolution change) with playback commands. These include start, pause,
 * resume, restart, stop and seeking, plus setting the video source, allowing mobile data, a
 * play-state listener, and the StateFactory that builds the controller layers.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import com.ximalaya.ting.android.xmplaysdk.MediaController;
import com.ximalaya.ting.android.xmplaysdk.video.player.PlayStateListener;
import com.ximalaya.ting.android.xmplaysdk.video.player.VideoSource;

/**
 * 控制层
 */
public interface PlayerControl extends MediaController, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnResolutionChangeListener {
    void restartPlayback();

    void pausePlayback();

    void stopPlayback();

    void resumePlayback();

    void hideLoadingView();

    /**
     * 设置播放地址
     */
    void setVideoSource(VideoSource source, boolean immediately, double weight, double size);

    void seekTo(int duration);

    VideoSource getVideoSource();

    void startPlayback();

    void setAllowUseMobileNetwork(boolean allowUseMobileNetwork);

    /**
     *
     * @param stateListener 播放器状态监听
     */
    void setPlayStateListener(PlayStateListener stateListener);

    /**
     * 设置控制器状态生产工厂
     */
    void setStateFactory(StateFactory factory);
}
