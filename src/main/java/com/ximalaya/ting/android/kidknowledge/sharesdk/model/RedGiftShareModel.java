/*
 * Share-data model for the RED_GIFT content type that carries an ad activity id and a merchant
 * order number. Both are set through chained setters and returned by getData as a two-entry map
 * keyed by the field names.
 */
package com.ximalaya.ting.android.kidknowledge.sharesdk.model;

import com.ximalaya.ting.android.kidknowledge.sharesdk.IshareDataModel;
import com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService;

import java.util.HashMap;
import java.util.Map;

public class RedGiftShareModel implements IshareDataModel {

    private String adActivityId;
    private String merchantOrderNo;

    public RedGiftShareModel setAdActivityId(String adActivityId) {
        this.adActivityId = adActivityId;
        return this;
    }

    public RedGiftShareModel setMerchantOrderNo(String merchantOrderNo) {
        this.merchantOrderNo = merchantOrderNo;
        return this;
    }

    @Override
    public Map<String, Object> getData() {
        // Each call builds a new map, and a field whose setter was never called still appears with
        // a null value, since HashMap accepts nulls.
        HashMap<String, Object> result = new HashMap<>();
        result.put("adActivityId", adActivityId);
        result.put("merchantOrderNo", merchantOrderNo);
        return result;
    }

    @Override
    public void load(IshareDataListener sharePanel, ShareService.ShareChannel channel) {
    }

    @Override
    public ShareService.ShareContentType getShareType() {
        return ShareService.ShareContentType.RED_GIFT;
    }
}
