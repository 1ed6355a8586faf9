/*
 * Player operations the video course page uses: playback, seeking, release, orientation,
 * controller display and listeners. VideoPlayerImpl implements them on the SDK's VideoPlayer. play
 * and playWithSeek return the control, so calls can be chained.
 */
package com.ximalaya.kidknowledge.pages.videocourse;

import android.content.res.Configuration;
import android.view.OrientationEventListener;

import com.ximalaya.ting.android.xmplaysdk.video.player.PlayStateListener;
import com.ximalaya.ting.android.xmplaysdk.video.player.VideoSource;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.VideoController;

public interface VideoPlayerControl {

    /**
     * 设置视频播放模式
     *
     * @param playerType 播放模式
     */
    void setPlayerType(int playerType);

    /**
     * 开始播放
     *
     * @param source 视频播放源
     */
    VideoPlayerControl play(PlayStatsListener source);

    /**
     * 返回视频信息
     */
    VideoSource getVideoSource();

    /**
     * 暂停播放
     */
    void pause();

    /**
     * 获取当前播放状态
     */
    boolean isPrepared();

    /**
     * 返回播放的当前时间
     */
    int getCurrentPosition();

    /**
     * 返回视频总进度
     */
    int getDuration();

    /**
     * 跳转进度
     */
    void seekTo(int pos);

    /**
     * 释放播放器
     */
    void release();

    /**
     * 开始播放
     *
     * @param source 播放源
     * @return 播放器控制器
     */
    VideoPlayerControl playWithSeek(PlayStatsListener source, boolean isCheckLegal, double start, double end);

    /**
     * 显示或隐藏购买提示
     */
    void setPurchaseHintShown(boolean shown);

    /**
     * VideoPlayerImpl stores this listener and disables it when it is detached from the window.
     */
    void setOrientationEventListener(OrientationEventListener listener);

    /**
     * 设置播放监听器
     */
    void setPlayStateListener(PlayStateListener listener);

    void start();

    boolean isTouchLocked();

    void setControllerVisible(boolean visible);

    void setRestartShown(boolean shown);

    void restart();

    void setPlayMode(int playMode);

    void setPreviewShown(boolean shown);

    /**
     * VideoPlayerImpl responds by re-running orientation handling for the new configuration.
     */
    void onConfigChanged(Configuration newConfig);

    /**
     * 是否是横屏
     */
    boolean isLandscape();

    void resume();

    void hideLoadingView();

    /**
     * Only takes effect when the controller is a VideoControllerDecor.
     */
    void setVideoEventListener(VideoEventListener actionView);

    /**
     * In VideoPlayerImpl the path goes to the controller, not to the video view.
     */
    void setDataSource(String path);

    int getVideoWidth();

    int getVideoHeight();

    VideoController getVideoController();

    void setTitle(String title);

    void setRenderViewBackground(int color);
}
