/*
 * Shares content to Weibo from a short-lived activity. Callers build its intent extras with
 * buildArguments. onCreate reads those extras and assembles a WeiboMultiMessage from text, image
 * and webpage parts, which the SDK's share handler then sends. The Weibo client's reply arrives
 * through onNewIntent, which routes it to the WbShareCallback methods. Each callback shows a
 * toast, broadcasts a status locally under the Weibo channel action, and finishes the activity.
 */
package com.ximalaya.ting.android.kidknowledge.sharesdk.shareappsimpl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.ImageUtils;
import com.ximalaya.ting.android.kidknowledge.sharesdk.R;
import com.ximalaya.ting.android.kidknowledge.sharesdk.ShareChannels;

import java.util.Map;

public class ShareWeiBo extends FragmentActivity implements WbShareCallback {

    /**
     * 微博分享接口实例
     */
    private WbShareHandler shareHandler;

    private boolean finishPending;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initShareHandler(getApplication());
        Bundle bundle = getIntent().getExtras();
        // Bundle.getString returns the default when a key is missing or explicitly null, so absent
        // fields read as empty strings.
        String title = bundle.getString("title", "");
        String webUrl = bundle.getString("webUrl", "");
        String description = bundle.getString("description", "");
        String text = bundle.getString("text", "");
        Bitmap icon = bundle.getParcelable("img");

        // The description is passed twice: once as the webpage description and once as the
        // webpage's default text.
        shareMessage(icon, text, description, webUrl, description, title);
    }

    public void initShareHandler(Context context) {
        // Registers the app with the SDK before onCreate sends the message.
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
    }

    /**
     * 组装微博消息并唤起微博分享界面。
     */
    private void shareMessage(Bitmap imageBitmap, String weiboText, String description,
            String webUrl, String defaultText, String title) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (!TextUtils.isEmpty(weiboText)) {
            TextObject textObject = buildTextObject(weiboText);
            weiboMessage.textObject = textObject;
        }
        if (imageBitmap != null) {
            ImageObject imageObject = buildImageObject(imageBitmap);
            weiboMessage.imageObject = imageObject;
        }

        // A webpage part is added when any of title, description or URL is present. Its thumbnail
        // is the bundled drawable only when no image was supplied. When an image is supplied, the
        // thumbnail stays unset and the image travels as a separate part instead.
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(description) || !TextUtils
                .isEmpty(webUrl)) {
            byte[] compress = null;
            if (imageBitmap == null) {
                Bitmap bitmap = BitmapFactory
                        .decodeResource(this.getResources(), R.drawable.news_ximalaya);
                compress = ImageUtils.toByteArray(bitmap);
            }
            WebpageObject webpageObject = buildWebpageObject(compress,
                    description,
                    webUrl,
                    defaultText,
                    title);
            weiboMessage.mediaObject = webpageObject;
        }
        shareHandler.shareMessage(weiboMessage, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before finishing, so the close happens at most once per setting as
        // the activity returns to the foreground.
        if (finishPending) {
            finishPending = false;
            ShareWeiBo.this.finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 处理微博客户端返回的分享结果。
        shareHandler.doResultIntent(intent, this);
    }

    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject buildTextObject(String text) {
        TextObject textObject = new TextObject();
        textObject.text = text;
        return textObject;
    }

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private ImageObject buildImageObject(Bitmap bitmap) {
        ImageObject imageObject = new ImageObject();
        // A null bitmap leaves the image object empty instead of failing.
        if (bitmap != null)
            imageObject.setImageObject(bitmap);
        return imageObject;
    }

    /**
     * 创建网页消息对象。
     *
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject buildWebpageObject(byte[] compress, String description,
            String weburl, String text, String title) {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        // Empty inputs leave the corresponding fields unset rather than setting them to empty
        // strings.
        if (!TextUtils.isEmpty(title))
            mediaObject.title = title;
        if (!TextUtils.isEmpty(description))
            mediaObject.description = description;
        if (compress != null)
            mediaObject.thumbData = compress;
        if (!TextUtils.isEmpty(weburl))
            mediaObject.actionUrl = weburl;
        if (!TextUtils.isEmpty(text))
            mediaObject.defaultText = text;

        return mediaObject;
    }

    /**
     * Receivers filter on the Weibo channel action and read status 0 for success, 1 for cancel and
     * 2 for failure, together with the message text.
     */
    private void broadcastResult(int status, String msg) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                .getInstance(this);
        Intent intent = new Intent();
        intent.setAction(ShareChannels.Channel.CHANNEL_WEIBO.action);
        intent.putExtra("status", status);
        intent.putExtra("msg", msg);
        localBroadcastManager.sendBroadcast(intent);
    }


    @Override
    public void onWbShareSuccess() {
        Toast.makeText(this, "分享微博成功", Toast.LENGTH_SHORT).show();
        broadcastResult(0, "分享微博成功");
        finish();
    }


    @Override
    public void onWbShareCancel() {
        Toast.makeText(this, "分享微博取消", Toast.LENGTH_SHORT).show();
        broadcastResult(1, "分享微博取消");
        finish();
    }


    @Override
    public void onWbShareFail() {
        Toast.makeText(this, "分享微博失败", Toast.LENGTH_SHORT).show();
        broadcastResult(2, "分享微博失败");
        finish();
    }

    /**
     * Returns an empty bundle for a null or empty map, so onCreate's reads fall back to empty
     * strings and a null image. Values are cast directly, so a non-String text or a non-Parcelable
     * img throws ClassCastException. Only text is normalised to an empty string here; the other
     * strings may stay null until onCreate's defaults apply.
     */
    public static Bundle buildArguments(Map map) {
        Bundle bundle = new Bundle();
        if (map == null || map.size() == 0) {
            return bundle;
        }
        String text = (String) map.get("text");
        bundle.putString("title", (String)map.get("title"));
        bundle.putString("webUrl", (String)map.get("webUrl"));
        bundle.putString("description", (String)map.get("description"));
        bundle.putString("text", TextUtils.isEmpty(text) ? "" : text);
        bundle.putParcelable("img",
                (Parcelable)map.get("img"));
        return bundle;
    }
}
