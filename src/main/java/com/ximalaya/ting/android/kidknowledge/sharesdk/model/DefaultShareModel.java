/*
 * General-purpose share data model. Chained setters fill link, text, image and music fields.
 * getData flattens them into a map whose keys match those WeChatShareHandler.toBundle reads. load
 * passes that map straight to the listener with the AUTO media type, so only the fields placed in
 * the map reach the share handlers.
 */
package com.ximalaya.ting.android.kidknowledge.sharesdk.model;

import android.graphics.Bitmap;

import com.ximalaya.ting.android.kidknowledge.sharesdk.IshareDataModel;
import com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService;

import java.util.HashMap;
import java.util.Map;

/**
 * 默认分享的数据类型,你也可以实现IshareDataModel接口来自定义数据
 */
public final class DefaultShareModel implements IshareDataModel {
    private String title, description, webUrl, dataUrl;
    private String imageUrl;
    private String imageLocalUrl;
    private String musicUrl;
    private String musicDataUrl;
    private String text;
    private String audioDataUrl;
    /**
     * Stored under the "img" key. The WeChat handler casts that entry to Bitmap and uses it as the
     * shared image or as a thumbnail.
     */
    private Bitmap image;
    String musicType = "music";
    String videoType = "video";
    String linkType = "link";
    private String shareType = linkType;

    public String getAudioDataUrl() {
        return audioDataUrl;
    }

    public DefaultShareModel setText(String text) {
        this.text = text;
        return this;
    }

    public DefaultShareModel setMusicDataUrl(String musicDataUrl) {
        this.musicDataUrl = musicDataUrl;
        return this;
    }

    public DefaultShareModel setMusicUrl(String url) {
        musicUrl = url;
        return this;
    }

    public DefaultShareModel setImageUrl(String url) {
        imageUrl = url;
        return this;
    }

    public DefaultShareModel setImageLocalUrl(String imageLocalUrl) {
        this.imageLocalUrl = imageLocalUrl;
        return this;
    }

    public DefaultShareModel setTitle(String title) {
        this.title = title;
        return this;
    }


    public DefaultShareModel setDescription(String description) {
        this.description = description;
        return this;
    }

    public DefaultShareModel setWebUrl(String webUrl) {
        this.webUrl = webUrl;
        return this;
    }

    public DefaultShareModel setShareType(String shareType) {
        this.shareType = shareType;
        return this;
    }

    public DefaultShareModel setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
        return this;
    }

    public DefaultShareModel setImage(Bitmap image) {
        this.image = image;
        return this;
    }

    /**
     * Every key is always present, with null for unset fields, so consumers must test values
     * rather than key presence. For example, after only setTitle("A") and setWebUrl("u"), the map
     * holds "title" to "A", "webUrl" to "u" and eight null entries.
     */
    @Override
    public Map<String, Object> getData() {
        Map<String, Object> map = new HashMap<>();
        map.put("title", title);
        map.put("webUrl", webUrl);
        map.put("description", description);
        map.put("text", text);
        map.put("img", image);
        map.put("musicUrl", musicUrl);
        map.put("musicDataUrl", musicDataUrl);
        map.put("imageUrl", imageUrl);
        map.put("imageLocalUrl", imageLocalUrl);
        map.put("audioDataUrl", audioDataUrl);
        return map;
    }

    @Override
    public ShareService.ShareContentType getShareType() {
        return ShareService.ShareContentType.DEFUALT;
    }

    /**
     * Calls the listener directly on the calling thread. With AUTO, WeChatShareHandler skips type
     * guessing and builds a webpage message even when music URLs are set.
     */
    @Override
    public void load(IshareDataListener listener, ShareService.ShareChannel channel) {
        listener.callback(getData(), ShareService.ShareMediaType.AUTO);
    }
}
