package com.ximalaya.ting.android.xmplaysdk;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * What a controller drives on the video view: playback, position, resolution and speed.
 */
public interface IVideoPlayer {
    void setVideoURI(Uri uri);

    void start();

    void pause();

    boolean isPlaying();

    boolean isInPlaybackState();

    /**
     * -1 while no source is open or it is not prepared yet.
     */
    long getDuration();

    int getCurrentPosition();

    void seekTo(long msec);

    void release(boolean clearTargetState);

    void setSpeed(float speed);

    void setInitialResolution(int index);

    int switchResolution(int index);

    int getResolution();

    int getBufferPercentage();

    double getNetSpeed();

    Bitmap getSnapshot();
}
