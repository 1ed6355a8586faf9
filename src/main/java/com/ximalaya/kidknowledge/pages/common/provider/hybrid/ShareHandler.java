/*
 * Handles "share" by building a share payload from the command's "type" and launching the share
 * library's ShareAction from the attached fragment's activity. "picture" shares one image. "music"
 * and "video" share the media at dataUrl with a title, description and thumbnail. Any other type,
 * including a missing one, shares a web link to SHARE_MEDIA.WEIXIN or WEIXIN_CIRCLE, chosen by the
 * first "channel" entry. Required keys are read with getString, so a missing one throws
 * JSONException; that is printed and ends the command with nothing shared.
 */
package com.ximalaya.kidknowledge.pages.common.provider.hybrid;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;
import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享
 */
public class ShareHandler extends PageCommand {
    @Override
    public void onCommand(HybridPageContainer page, JSONObject commandParam, JsCommand.Callback2 callback, Component component, String clientID) {
        super.onCommand(page, commandParam, callback, component, clientID);
        try {
            // optString gives "" when type is absent, which falls through to the web-link branch
            // instead of throwing.
            String type = commandParam.optString("type");
            if (type.equals("picture")) {
                //分享图片
                String imgUrl = commandParam.getString("imgUrl");
                UMImage thumb;
                // Any imgUrl containing "http" anywhere is treated as a remote image; anything
                // else, e.g. "/sdcard/pic.png", is loaded as a local File.
                if (imgUrl.contains("http")){
                    thumb = new UMImage(page.getAttachFragment().getActivity(), imgUrl);
                }else{
                    File file = new File(imgUrl);
                    thumb = new UMImage(page.getAttachFragment().getActivity(), file);

                }

                // The picture, music and video branches attach no result listener to their
                // ShareAction.
                new ShareAction(page.getAttachFragment().getActivity())
                        .setPlatform(SHARE_MEDIA.WEIXIN)//传入平台
                        .withMedia(thumb)//分享内容

                        .share();
            } else if (type.equals("music")) {
                // 分享音乐
                UMusic web = new UMusic(commandParam.optString("dataUrl"));
                // dataUrl serves as both the music source and its target link. title and desc use
                // optString and may be empty, while imgUrl is required.
                web.setTitle(commandParam.optString("title"));//标题
                web.setThumb(new UMImage(page.getActivityContext(), commandParam.getString("imgUrl")));  //缩略图
                web.setDescription(commandParam.optString("desc"));//描述
                web.setmTargetUrl(commandParam.optString("dataUrl"));
                new ShareAction(page.getAttachFragment().getActivity())
                        .setPlatform(SHARE_MEDIA.WEIXIN)//传入平台
                        .withMedia(web)//分享内容
                        .share();
            } else if (type.equals("video")) {
                // 分享视频
                UMVideo video = new UMVideo(commandParam.optString("dataUrl"));
                //标题
                video.setTitle(commandParam.optString("title"));
                //缩略图
                video.setThumb(new UMImage(page.getActivityContext(), commandParam.getString("imgUrl")));
                //描述
                video.setDescription(commandParam.optString("desc"));
                // Built like the music payload, but no target link is set on the video.
                new ShareAction(page.getAttachFragment().getActivity())
                        .setPlatform(SHARE_MEDIA.WEIXIN)//传入平台
                        .withMedia(video)//分享内容
                        .share();

            } else {

                // link, title, desc and imgUrl are all required here, so any missing key aborts
                // before the share starts.
                UMWeb web = new UMWeb(commandParam.getString("link"));
                web.setTitle(commandParam.getString("title"));//标题
                web.setDescription(commandParam.getString("desc"));//描述
                web.setThumb(new UMImage(page.getActivityContext(), commandParam.getString("imgUrl")));  //缩略图
                // Every callback in this listener is empty, and it is attached only to the
                // WEIXIN_CIRCLE share.
                UMShareListener umShareListener = new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                };


                // Only a first channel entry exactly equal to "weixin" targets WEIXIN; any other
                // value goes to WEIXIN_CIRCLE. A missing channel key or an empty array throws
                // JSONException, so nothing is shared.
                if (commandParam.getJSONArray("channel").get(0).toString().equals("weixin")) {//微信会话
                    new ShareAction(page.getAttachFragment().getActivity())
                            .setPlatform(SHARE_MEDIA.WEIXIN)//传入平台
                            .withMedia(web)//分享内容
                            .share();
                } else {
                    new ShareAction(page.getAttachFragment().getActivity())
                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)//传入平台
                            .setCallback(umShareListener)
                            .withMedia(web)//分享内容
                            .share();
                }


            }
        } catch (JSONException e) {
            // Only JSONException is caught here; any other exception leaves this method.
            e.printStackTrace();
        }
    }


    @Override
    public boolean isAvailable() {
        return false;
    }
}
