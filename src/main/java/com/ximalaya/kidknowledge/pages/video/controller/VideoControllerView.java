/*
 * Contract for a player controller view. The host hands it a PlaybackCallback, pushes state, cover
 * and progress into it, toggles it, and finally releases it.
 */
package com.ximalaya.kidknowledge.pages.video.controller;

import android.graphics.Bitmap;

public interface VideoControllerView {
    void refresh();

    void setCallback(PlaybackCallback callback);

    void setPlayState(int state);

    void setBackground(Bitmap bitmap);

    void updateProgress(long position, long duration);

    void show();

    void hide();

    void release();

    void showMessage(String msg);

    void reset();
}
