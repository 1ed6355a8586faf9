/*
 * Declares the player operations the video pages call: loading a path or URI, starting, stopping,
 * suspending, releasing and resetting, seeking, switching and saving resolution, speed, mute,
 * volume, aspect ratio and frame capture, plus listener and stats hooks. XmVideoView implements
 * it.
 */
package com.ximalaya.kidknowledge.pages.video;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 管理播放器的播放，暂停，销毁等，以及获取播放信息，换路信息等
 */

public interface VideoPlayerControl {
    long getDuration();

    int getCurrentPosition();

    void seekToPosition(long seekToMsec);

    int getBufferPercentage();

    int switchResolution(int idx);

    void setOnResolutionChangeListener(ResolutionChangeListener listener);

    void saveDefaultResolution(int resolutionId);

    /**
     * XmVideoView returns -1 when no resolution has been saved.
     */
    int getSavedDefaultResolution();

    void setHandleAudioFocus(boolean isHandleAudioFocus);

    boolean checkPlaying();

    void setOnInfoListener(IMediaPlayer.OnInfoListener listener);


    void setOnPreparedListener(MediaPlayer.OnPreparedListener listener);

    /**
     * XmVideoView checks this condition each time the player is prepared and turns looping on when
     * it answers true.
     */
    void setMyOnPreparedListener(LoopCondition listener);

    void setVideoPath(String path);

    void setVideoURI(Uri uri);

    void beginPlayback();

    void stopPlayback();

    void suspendPlayback();

    void releasePlayer();

    void resetPlayer();

    void setMuted(boolean isOpenOrNot);

    void setPlaybackSpeed(int mSpeed);

    void addStatsListener(PlayStatsListener listener);

    void removeStatsListener(PlayStatsListener listener);

    void setAspectRatio(int aspectRatio);

    Bitmap captureFrame();

    void setStereoVolume(float leftVolume, float rightVolume);

    int getResolution();

}
