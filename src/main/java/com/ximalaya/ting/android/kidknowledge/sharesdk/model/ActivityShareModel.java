/*
 * Share data model for an activity: it carries one activity id, reports the ACTIVITY content type
 * and exposes the id through getData.
 */
package com.ximalaya.ting.android.kidknowledge.sharesdk.model;

import com.ximalaya.ting.android.kidknowledge.sharesdk.IshareDataModel;
import com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService;

import java.util.HashMap;
import java.util.Map;

/**
 * 活动分享
 */
public final class ActivityShareModel implements IshareDataModel {

    private String activityId;

    public ActivityShareModel setActivityId(String activityId) {
        this.activityId = activityId;
        return this;
    }

    @Override
    public ShareService.ShareContentType getShareType() {
        return ShareService.ShareContentType.ACTIVITY;
    }

    /**
     * The body is empty, so the listener gets no callback from this model.
     */
    @Override
    public void load(IshareDataListener listener, ShareService.ShareChannel channel) {

    }

    @Override
    public Map<String, Object> getData() {
        // The key is always present, holding null until setActivityId is called.
        Map<String, Object> map = new HashMap<>();
        map.put("activityId", activityId);
        return map;
    }
}
