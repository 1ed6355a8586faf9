/*
 * Runnable that refreshes a VideoControllerView through a weak reference, so a pending post does
 * not keep the view alive. Once the view is collected, run does nothing.
 */
package com.ximalaya.kidknowledge.pages.video.controller;

import java.lang.ref.WeakReference;

class WeakTaskRunner implements Runnable {

    public WeakReference<VideoControllerView> target;

    public WeakTaskRunner(VideoControllerView target) {
        this.target = new WeakReference<>(target);
    }

    @Override
    public void run() {
        WeakReference<VideoControllerView> ref = target;
        VideoControllerView view = ref != null ? ref.get() : null;
        if (view != null) {
            view.refresh();
        }
    }
}
