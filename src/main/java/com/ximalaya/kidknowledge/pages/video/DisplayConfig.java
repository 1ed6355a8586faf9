/*
 * Keeps one shared set of video display settings (an on/off switch, a bounding rectangle and an
 * auto-rotate flag), created lazily on the first getInstance call.
 */
package com.ximalaya.kidknowledge.pages.video;

/**
 * 视频显示限制等配置
 */

public class DisplayConfig {
    private static DisplayConfig ourInstance;
    //开关
    public boolean enabled = true;
    /**
     * Defaults to left 0, top 0, right 810, bottom 540. The fields are public and mutable, so
     * every holder of the instance sees any change.
     */
    public Rect2 bounds = new Rect2(0, 0, 810, 540);
    //是否支持自动旋转转
    public boolean autoRotate = true;
    private DisplayConfig() {

    }

    public static DisplayConfig getInstance() {
        if (ourInstance == null) {
            ourInstance = new DisplayConfig();
        }
        return ourInstance;
    }

    public static final class Rect2 {
        public int left;
        public int top;
        public int right;
        public int bottom;

        public Rect2(int l, int t, int r, int b) {
            left = l;
            top = t;
            right = r;
            bottom = b;
        }

        public Rect2() {
        }
    }


}
