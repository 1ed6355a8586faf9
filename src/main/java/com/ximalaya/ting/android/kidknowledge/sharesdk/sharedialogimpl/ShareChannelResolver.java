/*
 * Maps a share content type to the ordered list of channels a share panel should offer. Every call
 * builds a new array, so a caller can change the result without affecting later calls. Only ALBUM
 * and SOUND get the QR code and ting zone entries.
 */
package com.ximalaya.ting.android.kidknowledge.sharesdk.sharedialogimpl;

import com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService;

public class ShareChannelResolver {

    /**
     * A null contentType throws NullPointerException at the enum switch. Any type without its own
     * case below falls through to the default three-channel list.
     */
    public static ShareService.ShareChannel[] resolveChannels(ShareService.ShareContentType contentType) {
        ShareService.ShareChannel[] channels;
        switch (contentType) {
            case ALBUM:
            // Seven channels, in this order: both WeChat entries, Weibo, both QQ entries, then QR
            // code and ting zone.
            case SOUND:
                // 专辑或声音类型弹出页面
                channels = new ShareService.ShareChannel[]{
                        ShareService.ShareChannel.CHANNEL_WEIXIN_GROUP,
                        ShareService.ShareChannel.CHANNEL_WEIXIN,
                        ShareService.ShareChannel.CHANNEL_WEIBO,
                        ShareService.ShareChannel.CHANNEL_QQ,
                        ShareService.ShareChannel.CHANNEL_QQ_ZONE,
                        ShareService.ShareChannel.CHANNEL_QR_CODE,
                        ShareService.ShareChannel.CHANNEL_TING_ZONE};
                break;

            case PERSON:
            case LIVE:
                // 主播&直播弹出页面
                channels = new ShareService.ShareChannel[]{
                        ShareService.ShareChannel.CHANNEL_WEIXIN_GROUP,
                        ShareService.ShareChannel.CHANNEL_WEIXIN,
                        ShareService.ShareChannel.CHANNEL_WEIBO,
                        ShareService.ShareChannel.CHANNEL_QQ,
                        ShareService.ShareChannel.CHANNEL_QQ_ZONE
                };
                break;

            // Only the two WeChat channels; Weibo and QQ are left out.
            case INVITE_TING:
                // 邀请听弹出页面
                channels = new ShareService.ShareChannel[]{
                        ShareService.ShareChannel.CHANNEL_WEIXIN_GROUP,
                        ShareService.ShareChannel.CHANNEL_WEIXIN
                };
                break;

            case COUPON_ALBUM:
                // 优惠券专辑弹出页面
                channels = new ShareService.ShareChannel[]{
                        ShareService.ShareChannel.CHANNEL_WEIXIN_GROUP,
                        ShareService.ShareChannel.CHANNEL_WEIXIN,
                        ShareService.ShareChannel.CHANNEL_WEIBO
                };
                break;

            // Holds the same three channels as COUPON_ALBUM, so changing one list leaves the other
            // untouched.
            default:
                // 默认弹出
                channels = new ShareService.ShareChannel[]{
                        ShareService.ShareChannel.CHANNEL_WEIXIN_GROUP,
                        ShareService.ShareChannel.CHANNEL_WEIXIN,
                        ShareService.ShareChannel.CHANNEL_WEIBO
                };
                break;
        }
        return channels;
    }
}
