/*
 * Defines the share API: string keys for the share data map, enums for channel, content type and
 * media type, result codes and callbacks for ShareListener, and a release call. The keys such as
 * TITLE and WEB_URL name entries in the map that IshareDataModel returns from getData or passes to
 * its listener's callback. The three share overloads either target one channel or show a list of
 * channels, optionally in a caller-supplied SharePanel. Each overload returns a ShareService and
 * may throw.
 */
package com.ximalaya.ting.android.kidknowledge.sharesdk;

public interface ShareService {
    public static final String TITLE = "title";
    public static final String WEB_URL = "webUrl";//分享的web地址
    public static final String DESCRIPTION = "description";//描述
    public static final String TEXT = "text";
    public static final String IMG = "img";
    public static final String MUSIC_DATA_URL = "musicDataUrl";
    public static final String MUSIC_URL = "musicUrl";
    public static final String IMAGE_URL = "imageUrl";//分享的图片为网络地址
    public static final String IMAGE_LOCAL_URL = "imageLocalUrl";//分享的图片为本地地址
    public static final String AUDIO_DATA_URL = "audioDataUrl";//分享的声音
    public static final String ACTION_SHARE_RESULT = "com.ximalaya.ting.android.kidknowledge.shareResult";
    /**
     * 分享渠道和对应图标
     */
     enum ShareChannel{
        /**
         * The order field, not ordinal(), ranks channels, and it holds each value from 1 to 10
         * once. For example, CHANNEL_SMS is declared first but has order 10, while
         * CHANNEL_WEIXIN_GROUP has order 1.
         */
        CHANNEL_SMS ("message", R.drawable.main_share_message, 10, "信息",
                "com.ximalaya.ting.android.kidknowledge.sms"),//信息
        /**
         * CHANNEL_WEIXIN_GROUP and CHANNEL_WEIXIN share the same packageName string, so only key,
         * icon, order and label tell them apart.
         */
        CHANNEL_WEIXIN_GROUP ("weixinGroup", R.drawable.main_share_weixin_circle, 1, "微信朋友圈",
                "com.ximalaya.ting.android.kidknowledge.wxshareAction"),//微信朋友圈
        CHANNEL_WEIXIN ("weixin", R.drawable.main_share_weixin, 2, "微信好友",
                "com.ximalaya.ting.android.kidknowledge.wxshareAction"),//微信好友
        CHANNEL_TING_ZONE ("tingZone", R.drawable.main_share_ting, 7, "听友圈",
                "com.ximalaya.ting.android.kidknowledge.tingZone"),//听友圈
        CHANNEL_LINK ("url", R.drawable.main_share_copy_link, 9, "复制链接",
                "com.ximalaya.ting.android.kidknowledge.url"),//复制链接
        CHANNEL_TING_GROUP ("xmGroup", R.drawable.main_share_group, 6, "群组",
                "com.ximalaya.ting.android.kidknowledge.xmGroup"),//群组
        CHANNEL_QQ ("qq", R.drawable.main_share_qq_friend, 4, "QQ好友",
                "com.ximalaya.ting.android.kidknowledge.qq"),//QQ好友
        CHANNEL_QQ_ZONE ("qzone", R.drawable.main_share_qq_zone, 5, "QQ空间",
                "com.ximalaya.ting.android.kidknowledge.qzone"),//QQ空间
        CHANNEL_QR_CODE ("qrcode", R.drawable.main_share_qr, 8, "生成二维码",
                "com.ximalaya.ting.android.kidknowledge.qrcode"),//生成二维码
        CHANNEL_WEIBO ("tSina", R.drawable.main_share_weibo, 3, "新浪微博",
                "com.ximalaya.ting.android.kidknowledge.tSina");//新浪微博

        /**
         * Each constant has a distinct key string.
         */
        public final String key;
        /**
         * A drawable id from the R class of this package, since R is used unqualified.
         */
        public final int iconRes;
        public final int order;
        public final String label;
        public final String packageName;
        ShareChannel(String key, int iconRes, int order, String label, String packageName) {
            this.key = key;
            this.iconRes = iconRes;
            this.order = order;
            this.label = label;
            this.packageName = packageName;
        }

    }


    /**
     * 分享类型
     */
    enum ShareContentType{
        DEFUALT,
        SOUND,
        ALBUM,
        PERSON,
        ACTIVITY,
        ACTIVITY_SOUND,
        ACTIVITY_VOTE,
        SUBJECT,
        RANK,
        RANK_CLUSTER,
        USER_VIP,
        LIVE,
        RED_GIFT,
        COUPON_ALBUM,
        COUPON_AD_ACTIVITY,
        SHARE_TING,
        INVITE_TING,
        ALBUM_SHARE_PROFIT,
    }

    /**
     * 分享类型
     */
    enum ShareMediaType{
        /**
         * The media type is passed with the data to IshareDataListener.callback and to
         * ShareProvider.share.
         */
        AUTO,
        TEXT,
        PIC,
        MUSIC,
        VIDEO,
        WEB
    }



    /*********************  Listener  **********************/
    /**
     * 分享调用接口
     */
    public interface ShareListener{
        /**
         * Five distinct result codes run from CODE_ERROR at -10 to CODE_CANCEL at 2. onSuccess and
         * onError take an int code, while onStart and onCancel take only a string.
         */
        int CODE_ERROR = -10;
        int CODE_UNKNOWN = -1;
        int CODE_START = 0;
        int CODE_SUCCESS = 1;
        int CODE_CANCEL = 2;
        public void onStart(String title);

        public void onSuccess(int code, String msg);

        public void onError(int code, String msg);

        public void onCancel(String msg);
    }

    /**
     * 分享（指定渠道分享）
     * @param shareDataModel 数据模型接口
     * @param channel 分享渠道
     * @param shareListener 回调
     * @return 分享服务
     */
    public ShareService share(IshareDataModel shareDataModel, ShareChannel channel, ShareListener shareListener)throws Exception;

    /**
     * 分享 （showModels 控制显示）
     * @param shareDataModel 分享数据模型接口
     * @param showModels 显示的分享渠道
     * @param shareListener 回调
     * @return 分享服务
     */
    public ShareService share(IshareDataModel shareDataModel, ShareChannel[] showModels,ShareListener shareListener)throws Exception;

    /**
     * 分享 （showModels 控制显示）
     * @param shareDataModel 数据模型接口
     * @param showModels 显示模块
     * @param sharePanel 分享处理面板
     * @param shareListener 回调
     * @return 分享服务
     */
    public ShareService share(IshareDataModel shareDataModel, ShareChannel[] showModels, SharePanel sharePanel , ShareListener shareListener)throws Exception;

    /**
     * 释放
     */
    public void release();
}
