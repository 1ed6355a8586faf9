package com.umeng.socialize.media;

/** Stands in for Umeng share's web page (not served). */
public class UMWeb extends BaseMediaObject {
    public UMWeb(String url) {
        super(url);
    }
}
