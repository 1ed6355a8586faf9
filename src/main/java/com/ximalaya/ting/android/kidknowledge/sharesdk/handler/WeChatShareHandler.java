/*
 * Sends share content to WeChat through its open SDK. The constructor creates and registers the
 * api. share maps the channel to a WeChat scene, settles on a media type, builds a WXMediaMessage
 * with one of the build helpers and sends it as a SendMessageToWX request. Each helper returns the
 * message paired with a short type tag, which becomes the prefix of the request's transaction
 * string. The static toBundle turns a share model's getData map into the Bundle keys that share
 * reads.
 */
package com.ximalaya.ting.android.kidknowledge.sharesdk.handler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.AppConfig;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.BitmapUtils;
import com.ximalaya.ting.android.kidknowledge.sharesdk.R;
import com.ximalaya.ting.android.kidknowledge.sharesdk.ShareProvider;
import com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService;

import java.io.ByteArrayOutputStream;
import java.util.Map;

public class WeChatShareHandler implements ShareProvider {
    /**
     * Read once when the class loads and shared by every instance; init uses it both to create the
     * api and to register it.
     */
    private static String appId = AppConfig.getWxAppId();

    private IWXAPI api;
    private Activity activity;

    /**
     * The Activity is kept as a field, while init receives the Application object rather than the
     * Activity.
     */
    public WeChatShareHandler(Activity context) {
        this.activity = context;
        init(context.getApplication());
    }

    @Override
    public void init(Context context) {
        // share calls sendReq on this field, so init must have run first, which the constructor
        // guarantees.
        api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);
    }

    /**
     * @param bundle  分享内容
     * @param channel 分享渠道
     * @param type    分享类型
     */
    @Override
    public void share(Bundle bundle, ShareService.ShareChannel channel, ShareService.ShareMediaType type) throws Exception {
        // The group channel selects the timeline scene and the plain WeChat channel selects the
        // one-to-one session scene. Any other channel returns without sending or throwing.
        int scene;
        if (ShareService.ShareChannel.CHANNEL_WEIXIN_GROUP.equals(channel)) {
            scene = SendMessageToWX.Req.WXSceneTimeline;
        } else if (ShareService.ShareChannel.CHANNEL_WEIXIN.equals(channel)) {
            scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            return;
        }
        // An explicit type always wins, and only a null type falls back to guessing from the
        // bundle values. AUTO is grouped with WEB below, so DefaultShareModel.load, which passes
        // AUTO, always yields a webpage message.
        ShareService.ShareMediaType mediaType = type == null ? resolveShareType(bundle) : type;
        WXMediaMessage message = null;
        Pair<WXMediaMessage, String> pair;
        switch (mediaType) {
            case TEXT:
                pair = buildTextMessage(bundle.getString("text"));
                break;
            case PIC:
                // The "img" entry must be a Bitmap; getParcelable returns null when the key is
                // absent or holds null.
                pair = buildImageMessage((Bitmap) bundle.getParcelable("img"));
                break;
            case AUTO:
            case WEB:
                Bitmap bitmap = (Bitmap) bundle.getParcelable("img");
                String title = bundle.getString("title");
                String desc = bundle.getString("description");
                String webUrl = bundle.getString("webUrl");
                pair = buildWebpageMessage(webUrl, title, desc, bitmap);
                break;
            // The braces give bitmap1 and title1 a scope of their own, which lets the VIDEO case
            // declare variables with the same names in the shared switch scope.
            case MUSIC: {
                Bitmap bitmap1 = (Bitmap) bundle.getParcelable("img");
                String title1 = bundle.getString("title");
                String description1 = bundle.getString("description");
                String musicUrl = bundle.getString("musicUrl");
                String musicDataUrl = bundle.getString("musicDataUrl");
                pair = buildMusicMessage(musicUrl, musicDataUrl, title1, description1, bitmap1);
                break;
            }
            case VIDEO:
                // The video link is read from the "webUrl" key, since the bundle has no separate
                // video key.
                String videoUrl = bundle.getString("webUrl");
                String title1 = bundle.getString("title");
                String description = bundle.getString("description");
                Bitmap bitmap1 = (Bitmap) bundle.getParcelable("img");
                pair = buildVideoMessage(videoUrl, title1, description, bitmap1);
                break;
            default:
                pair = null;
                break;
        }
        message = pair.first;
        String transaction = pair.second;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The builder's tag becomes the prefix of the current time in milliseconds.
        req.transaction = generateTransaction(transaction);
        req.scene = scene;
        req.message = message;
        api.sendReq(req);
    }

    /**
     * Order matters: music keys win over web keys, and web keys win over an image. Only a bundle
     * with none of these values set is sent as text. A key holding null counts as absent, since
     * toBundle writes every key.
     */
    private ShareService.ShareMediaType resolveShareType(Bundle bundle) {
        if (bundle.getString("musicUrl") != null || bundle.getString("musicDataUrl") != null) {
            return ShareService.ShareMediaType.MUSIC;
        }
        if (bundle.getString("webUrl") != null || bundle.getString("title") != null) {
            return ShareService.ShareMediaType.WEB;
        }
        if (bundle.getParcelable("img") != null) {
            return ShareService.ShareMediaType.PIC;
        }
        return ShareService.ShareMediaType.TEXT;
    }

    /**
     * Example: the tag "music" at time 1000 ms gives "music1000", and a null tag gives "1000". Two
     * sends of the same type within one millisecond get equal strings.
     */
    private String generateTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Deprecated
    private Pair<WXMediaMessage, String> buildTextMessage(String content) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = content;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        msg.description = content;
        return new Pair<>(msg, "text");
    }

    /**
     * The full bitmap goes into the image object, and BitmapUtils.createThumbnailBytes supplies
     * the separate preview bytes.
     */
    private Pair<WXMediaMessage, String> buildImageMessage(Bitmap bitmap) {
        WXImageObject wxImageObject = new WXImageObject(bitmap);
        WXMediaMessage wxMediaMessage = new WXMediaMessage();
        wxMediaMessage.mediaObject = wxImageObject;
        wxMediaMessage.thumbData = BitmapUtils.createThumbnailBytes(bitmap);
        return new Pair<>(wxMediaMessage, "img");
    }

    /**
     * audioUrl is filled from the bundle's "musicDataUrl" key. musicDataUrl is set only when
     * audioUrl is non-empty, and an empty musicUrl falls back to audioUrl. For example, musicUrl
     * "" with audioUrl "a.mp3" sets both fields to "a.mp3". A null bitmap leaves thumbData unset.
     */
    private Pair<WXMediaMessage, String> buildMusicMessage(String musicUrl, String audioUrl, String title, String description, Bitmap bitmap) {
        WXMusicObject music = new WXMusicObject();
        if (!TextUtils.isEmpty(audioUrl)) {
            music.musicDataUrl = audioUrl;
        }
        if (!TextUtils.isEmpty(musicUrl)) {
            music.musicUrl = musicUrl;
        } else {
            music.musicUrl = audioUrl;
        }
        WXMediaMessage msg = new WXMediaMessage();
        if (bitmap != null)
            msg.thumbData = BitmapUtils.compressToSize(bitmap);
        msg.mediaObject = music;
        msg.title = title;
        msg.description = description;
        return new Pair<>(msg, "music");
    }

    /**
     * The page URL goes into a WXWebpageObject. Title, description and a
     * BitmapUtils.compressToSize thumbnail go on the message itself.
     */
    private Pair<WXMediaMessage, String> buildWebpageMessage(String url, String title, String description, Bitmap thumbImage) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.description = description;
        msg.mediaObject = webpage;
        msg.thumbData = BitmapUtils.compressToSize(thumbImage);
        return new Pair<>(msg, "webpage");
    }

    /**
     * Same layout as the webpage builder, but it carries a WXVideoObject whose videoUrl is the
     * caller's "webUrl" value.
     */
    private Pair<WXMediaMessage, String> buildVideoMessage(String url, String title, String description, Bitmap thumbImage) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = url;
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.thumbData = BitmapUtils.compressToSize(thumbImage);
        msg.description = description;
        msg.mediaObject = video;
        return new Pair<>(msg, "video");
    }

    /**
     * Takes a share model's getData map. A null or empty map yields an empty Bundle; otherwise all
     * ten keys are written, absent ones as null. "img" must hold a Bitmap and every other value a
     * String, or its cast throws ClassCastException.
     */
    public static Bundle toBundle(Map map) {
        Bundle bundle = new Bundle();
        if (map == null || map.size() == 0) {
            return bundle;
        }
        bundle.putString("title", (String) map.get("title"));
        bundle.putParcelable("img", (Bitmap) map.get("img"));
        bundle.putString("description", (String) map.get("description"));
        bundle.putString("webUrl", (String) map.get("webUrl"));
        bundle.putString("musicUrl", (String) map.get("musicUrl"));
        bundle.putString("musicDataUrl", (String) map.get("musicDataUrl"));
        bundle.putString("text", (String) map.get("text"));
        bundle.putString("imageUrl", (String) map.get("imageUrl"));
        bundle.putString("imageLocalUrl", (String) map.get("imageLocalUrl"));
        bundle.putString("audioDataUrl", (String) map.get("audioDataUrl"));
        return bundle;
    }

    /**
     * Decodes the main_share_copy_link drawable and encodes it as PNG. PNG is lossless, so the
     * quality value of 100 has no effect on the bytes.
     */
    private byte[] buildThumbnail(Activity context) {
        //获取到bitmap
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.main_share_copy_link);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, output);
        byte[] result = output.toByteArray();
        return result;
    }
}
