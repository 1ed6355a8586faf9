package com.umeng.socialize.media;

/** Stands in for Umeng share's music (not served). */
public class UMusic extends BaseMediaObject {
    public UMusic(String url) {
        super(url);
    }
}
