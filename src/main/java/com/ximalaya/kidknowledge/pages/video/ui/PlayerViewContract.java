/*
 * Callbacks a page implements so the player presenter can report fullscreen changes, video start,
 * praise sent and exit.
 */
package com.ximalaya.kidknowledge.pages.video.ui;

import android.content.Context;

public interface PlayerViewContract {

    interface PlayerUiCallback {
        void onEnterFullscreen();

        void onExitFullscreen();

        void onVideoStart();

        Context getHostContext();

        void onPraiseSent(int count);

        void onPlayerExit();
    }

    interface PlayerUiMarker {

    }
}
