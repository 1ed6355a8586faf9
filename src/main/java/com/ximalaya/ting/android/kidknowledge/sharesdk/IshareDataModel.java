package com.ximalaya.ting.android.kidknowledge.sharesdk;

import com.ximalaya.ting.android.kidknowledge.router.annotations.NoProguard;

import java.util.Map;

/**
 *  分享数据模型调用
 *
 */
public interface IshareDataModel {
    /**
     * IshareDataModel注册回调接口
     */
    public interface IshareDataListener extends NoProguard{

        /**
         * IshareDataModel回调接口
         * @param data 返回需要分享的数据
         * @param mediaType 分享类型
         */
        void callback(Map data, ShareService.ShareMediaType mediaType);

    }

    /**
     * 获取分享类型
     */
    public ShareService.ShareContentType getShareType();

    /**
     * 获取分享数据接口,通过回调返回.<br/>
     * {@link ShareService#TITLE} 标题<br/>
     * {@link ShareService#WEB_URL} 分享的url<br/>
     * {@link ShareService#DESCRIPTION} 描述信息<br/>
     * {@link ShareService#IMG} 图片<br/>
     * {@link ShareService#MUSIC_URL} 音乐<br/>
     * {@link ShareService#AUDIO_DATA_URL} 音频<br/>
     */
    public void load(IshareDataListener iShareDataListener, ShareService.ShareChannel channel);

    /**
     * 直接获取分享数据
     */
    public Map<String, Object> getData();
}
