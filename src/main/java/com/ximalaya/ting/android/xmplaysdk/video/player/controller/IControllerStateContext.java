package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

/**
 * The controller as seen by its states and its state factory: the states report the user's taps and switch the
 * controller to its next state.
 */
public interface IControllerStateContext extends ControllerHost {
    void showControls();

    /**
     * Switches to the normal state when asked or when the current state is in audio mode; true when it switched.
     */
    boolean setDebugMode(boolean enabled);

    void onPlayClicked();

    void onPreviewClicked();

    void onResumeClicked();
}
