package com.ximalaya.kidknowledge.pages.video;

/**
 * How a live video is shown.
 */
public final class VideoDisplay {
    private VideoDisplay() {
    }

    /** The video's own orientation: portrait video is shown in a 1 (fill) aspect, landscape in 0 (fit). */
    public enum Orientation {
        PORTRAIT,
        LANDSCAPE
    }
}
