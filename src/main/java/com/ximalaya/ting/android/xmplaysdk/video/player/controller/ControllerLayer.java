/*
 * Contract for a controller overlay: it attaches to a set of views and a container, reports to a
 * ControllerListener, and answers questions about its visibility, lock, screen and mode. Playback
 * state and display mode are int constants, and StateFactory builds the layers.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public interface ControllerLayer {
    /**
     * The state values run from 0 to 6. The mode values continue at 7 and 8, so a state and a mode
     * never share a value.
     */
    int STATE_IDLE = 0;
    int STATE_PREPARING = 0x00000001;
    int STATE_PLAYING = 0x00000002;
    int STATE_PAUSED = 0x00000003;
    int STATE_BUFFERING = 0x00000004;
    int STATE_COMPLETED = 0x00000005;
    int STATE_ERROR = 0x00000006;

    int MODE_NORMAL = 0x00000007;
    int MODE_FULLSCREEN = 0x00000008;
    /**
     * Equal to MODE_FULLSCREEN, so the two cannot be told apart by comparison.
     */
    int MODE_LOCKED = MODE_FULLSCREEN;


    void attach(@NonNull ControllerViews views, @NonNull FrameLayout container);

    void setCallback(ControllerListener listener);

    boolean isShowing();

    boolean addAction(int pos, IControllerStateContext controllerContext);

    boolean isLocked();

    void hide();

    void enterFullScreen();

    boolean isFullScreen();

    boolean isAudioMode();

    boolean isLandscape();

    /**
     * Whether the layer is ordinary playback rather than an error or a blocking overlay.
     */
    boolean isNormal();
}
