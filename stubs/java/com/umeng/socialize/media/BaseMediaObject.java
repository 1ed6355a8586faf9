package com.umeng.socialize.media;

/** Stands in for Umeng share's media base (not served): title, description, thumbnail, link. */
public abstract class BaseMediaObject {
    protected String url;
    private String title;
    private String description;
    private UMImage thumb;
    private String targetUrl;

    protected BaseMediaObject(String url) {
        this.url = url;
    }

    public String toUrl() { return url; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public UMImage getThumbImage() { return thumb; }
    public void setThumb(UMImage thumb) { this.thumb = thumb; }
    public String getmTargetUrl() { return targetUrl; }
    public void setmTargetUrl(String targetUrl) { this.targetUrl = targetUrl; }
}
