/*
 * Share data model for a user's profile. It holds one uid, reports the PERSON content type and
 * returns the uid from getData.
 */
package com.ximalaya.ting.android.kidknowledge.sharesdk.model;

import com.ximalaya.ting.android.kidknowledge.sharesdk.IshareDataModel;
import com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人信息分享
 */
public class PersonShareModel implements IshareDataModel {

    private String uid;

    public PersonShareModel setUid(String uid) {
        this.uid = uid;
        return this;
    }

    @Override
    public ShareService.ShareContentType getShareType() {
        return ShareService.ShareContentType.PERSON;
    }

    /**
     * The body is empty, so no callback reaches the listener.
     */
    @Override
    public void load(IshareDataListener listener, ShareService.ShareChannel channel) {

    }

    @Override
    public Map<String, Object> getData() {
        // The key is always present; an unset uid is stored as null.
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        return map;
    }
}
