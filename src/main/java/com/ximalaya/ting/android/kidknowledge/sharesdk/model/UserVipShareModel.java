/*
 * Share-data model for the USER_VIP content type: the chained setter stores a user vip id, and
 * getData returns it in a fresh one-entry map under the key userVipId.
 */
package com.ximalaya.ting.android.kidknowledge.sharesdk.model;

import com.ximalaya.ting.android.kidknowledge.sharesdk.IshareDataModel;
import com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService;

import java.util.HashMap;
import java.util.Map;

public class UserVipShareModel implements IshareDataModel {

    private String userVipId;

    public UserVipShareModel setUserVipId(String userVipId) {
        this.userVipId = userVipId;
        return this;
    }

    @Override
    public Map<String, Object> getData() {
        // A user vip id that was never set is still put into the map, as a null value.
        HashMap<String, Object> result = new HashMap<>();
        result.put("userVipId", userVipId);
        return result;
    }

    @Override
    public void load(IshareDataListener sharePanel, ShareService.ShareChannel channel) {
    }

    @Override
    public ShareService.ShareContentType getShareType() {
        return ShareService.ShareContentType.USER_VIP;
    }
}
