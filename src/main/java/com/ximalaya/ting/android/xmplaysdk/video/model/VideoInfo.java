/*
 * Holds a video's width, height, duration and URL as public fields.
 */
package com.ximalaya.ting.android.xmplaysdk.video.model;

public class VideoInfo {

    public int  width;
    public int  height;
    public long duration;

    public String url;
}
