/*
 * Declares the playback contract of a video player view: transport control, source setting,
 * seeking, track and resolution selection, render options such as aspect ratio and rotation,
 * snapshots, audio session access, and speed and looping settings.
 */
package com.ximalaya.ting.android.xmplaysdk;

import android.graphics.Bitmap;
import android.net.Uri;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public interface VideoPlayerControl {
    // 播放控制方法
    void start();

    void pause();

    void release();

    boolean isPlaying();

    boolean canPause();

    boolean canSeekBackward();

    boolean canSeekForward();

    boolean isInPlaybackState();

    // IO控制方法
    void setVideoPath(String videoPath);

    void setVideoURI(Uri videoURI);

    /**
     * 获取播放源URI
     *
     * @return
     */
    Uri getVideoURI();

    // 进度控制方法
    void seekToMillis(long msec);

    /**
     * This is the int counterpart of seekToMillis. An int holds at most 2147483647 ms, about 24.8
     * days; longer offsets need the long form.
     */
    void seekTo(int msec);

    int getCurrentPosition();

    long getDuration();

    void setMediaController(MediaController controller);

    void selectResolution(int position);

    int getResolution();

    int getTrackType(int index);

    int getBufferPercentage();

    void setAspectRatio(int aspectRatio);

    Bitmap takeSnapshot();


    void setVideoRotation(int degree);

    int getAudioSessionId();

    /**
     * 获取播放选项信息
     *
     * @return
     */
    ITrackInfo[] getTrackInfo();

    /**
     * 切换播放选项
     *
     * @param index
     * @return
     */
    int selectTrack(int index);


    double getNetSpeed();

    void setLooping(boolean looping);

    void setIsAudio(boolean isAudio);

    void setSpeed(float speed);
}
