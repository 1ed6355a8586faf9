package com.umeng.socialize.media;

/** Stands in for Umeng share's video (not served). */
public class UMVideo extends BaseMediaObject {
    public UMVideo(String url) {
        super(url);
    }
}
