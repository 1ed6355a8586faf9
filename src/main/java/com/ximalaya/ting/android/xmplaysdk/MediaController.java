package com.ximalaya.ting.android.xmplaysdk;

import android.view.View;

public interface MediaController {

    /**
     * The controller drives playback through this interface and acts on whatever player it is
     * given.
     */
    void setMediaPlayer(IVideoPlayer player);

    /**
     * Set the view that acts as the anchor for the control view.
     * @param view The view to which to anchor the controller.
     */
    void setAnchorView(View view);

    /**
     * Enable or disable the controls.
     * @param enabled true to enable controls, false to disable.
     */
    void setEnabled(boolean enabled);

    boolean isShowing();

    void show();

    void hide();

    void showWithTimeout();

}
