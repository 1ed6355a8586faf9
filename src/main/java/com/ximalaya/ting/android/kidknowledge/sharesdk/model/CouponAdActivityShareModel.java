/*
 * Share data model pairing a coupon id with an ad activity id. It reports the COUPON_AD_ACTIVITY
 * content type and returns both ids from getData under their field names.
 */
package com.ximalaya.ting.android.kidknowledge.sharesdk.model;

import com.ximalaya.ting.android.kidknowledge.sharesdk.IshareDataModel;
import com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService;

import java.util.HashMap;
import java.util.Map;

public class CouponAdActivityShareModel implements IshareDataModel {

    private String couponId;
    private String adActivityId;

    public CouponAdActivityShareModel setCouponId(String couponId) {
        this.couponId = couponId;
        return this;
    }

    public CouponAdActivityShareModel setAdActivityId(String adActivityId) {
        this.adActivityId = adActivityId;
        return this;
    }

    @Override
    public ShareService.ShareContentType getShareType() {
        return ShareService.ShareContentType.COUPON_AD_ACTIVITY;
    }

    /**
     * The body is empty, so the listener receives no callback.
     */
    @Override
    public void load(IshareDataListener listener, ShareService.ShareChannel channel) {

    }

    @Override
    public Map<String, Object> getData() {
        // Both keys are always written; an id whose setter was never called maps to null.
        Map<String, Object> map = new HashMap<>();
        map.put("couponId", couponId);
        map.put("adActivityId", adActivityId);
        return map;
    }
}
