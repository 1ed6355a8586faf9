package com.ximalaya.kidknowledge.pages.circle;

import android.view.SurfaceView;

/**
 * Told when a short video item's player surface has been attached to its container.
 */
public interface PlayerSurfaceListener {
    void onSurfaceViewAttached(SurfaceView playerSurfaceView);
}
