/*
 * Share data model for an activity vote. It holds an activity id and a track id, reports the
 * ACTIVITY_VOTE content type and returns both ids from getData under their field names.
 */
package com.ximalaya.ting.android.kidknowledge.sharesdk.model;

import com.ximalaya.ting.android.kidknowledge.sharesdk.IshareDataModel;
import com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService;

import java.util.HashMap;
import java.util.Map;

/**
 * 活动分享
 */
public class ActivityVoteShareModel implements IshareDataModel {

    private String activityId;
    private String trackId;

    public ActivityVoteShareModel setActivityId(String activityId) {
        this.activityId = activityId;
        return this;
    }

    public ActivityVoteShareModel setTrackId(String trackId) {
        this.trackId = trackId;
        return this;
    }

    @Override
    public Map<String, Object> getData() {
        // Both keys are always written, with null for any id not yet set.
        Map<String, Object> map = new HashMap<>();
        map.put("activityId", activityId);
        map.put("trackId", trackId);
        return map;
    }

    @Override
    public ShareService.ShareContentType getShareType() {
        return ShareService.ShareContentType.ACTIVITY_VOTE;
    }

    /**
     * Empty body: the listener is not called.
     */
    @Override
    public void load(IshareDataListener listener, ShareService.ShareChannel channel) {

    }
}
