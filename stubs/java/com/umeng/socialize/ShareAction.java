package com.umeng.socialize;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;

/**
 * Stands in for Umeng share's ShareAction (not served): a WeChat share (session or timeline) is
 * built into the WeChat SDK's SendMessageToWX request and sent through the served SDK under the
 * app id PlatformConfig holds; other platforms report an error.
 */
public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private BaseMediaObject media;
    private String text;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.media = web;
        return this;
    }

    public ShareAction withMedia(UMusic music) {
        this.media = music;
        return this;
    }

    public ShareAction withMedia(UMVideo video) {
        this.media = video;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        if (callback != null) {
            callback.onStart(platform);
        }
        if (platform != SHARE_MEDIA.WEIXIN && platform != SHARE_MEDIA.WEIXIN_CIRCLE) {
            if (callback != null) {
                callback.onError(platform, new UnsupportedOperationException("platform not available: " + platform));
            }
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = platform.name().toLowerCase() + System.currentTimeMillis();
        req.message = buildMessage();
        req.scene = platform == SHARE_MEDIA.WEIXIN ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        IWXAPI api = WXAPIFactory.createWXAPI(activity, PlatformConfig.getWeixinAppId(), false);
        api.sendReq(req);
    }

    private WXMediaMessage buildMessage() {
        WXMediaMessage msg = new WXMediaMessage();
        if (media instanceof UMWeb) {
            msg.mediaObject = new WXWebpageObject(media.toUrl());
        } else if (media instanceof UMusic) {
            WXMusicObject music = new WXMusicObject();
            music.musicUrl = media.getmTargetUrl() != null ? media.getmTargetUrl() : media.toUrl();
            music.musicDataUrl = media.toUrl();
            msg.mediaObject = music;
        } else if (media instanceof UMVideo) {
            WXVideoObject video = new WXVideoObject();
            video.videoUrl = media.toUrl();
            msg.mediaObject = video;
        } else if (media instanceof UMImage) {
            WXImageObject image = new WXImageObject();
            byte[] data = ((UMImage) media).toBytes();
            if (data != null) {
                image.imageData = data;
            } else {
                image.imagePath = media.toUrl();
            }
            msg.mediaObject = image;
        } else {
            msg.mediaObject = new WXTextObject(text);
            msg.description = text;
        }
        if (media != null) {
            msg.title = media.getTitle();
            msg.description = media.getDescription();
            UMImage thumb = media.getThumbImage();
            if (thumb != null) {
                msg.thumbData = thumb.toBytes();
            }
        }
        return msg;
    }
}
