/*
 * Share data model pairing a coupon id with an album id. It reports the COUPON_ALBUM content type
 * and returns both ids from getData.
 */
package com.ximalaya.ting.android.kidknowledge.sharesdk.model;

import com.ximalaya.ting.android.kidknowledge.sharesdk.IshareDataModel;
import com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService;

import java.util.HashMap;
import java.util.Map;

public class CouponAlbumShareModel implements IshareDataModel {

    private String couponId;
    private String albumId;

    public CouponAlbumShareModel setCouponId(String couponId) {
        this.couponId = couponId;
        return this;
    }

    public CouponAlbumShareModel setAlbumId(String albumId) {
        this.albumId = albumId;
        return this;
    }

    @Override
    public ShareService.ShareContentType getShareType() {
        return ShareService.ShareContentType.COUPON_ALBUM;
    }

    /**
     * Empty body: no callback reaches the listener.
     */
    @Override
    public void load(IshareDataListener listener, ShareService.ShareChannel channel) {

    }

    @Override
    public Map<String, Object> getData() {
        // Both keys are always present, and an unset id is stored as null.
        Map<String, Object> map = new HashMap<>();
        map.put("couponId", couponId);
        map.put("albumId", albumId);
        return map;
    }
}
