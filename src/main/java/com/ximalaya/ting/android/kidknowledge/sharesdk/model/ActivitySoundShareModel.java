/*
 * Share data model for a sound within an activity. It holds an activity id and a track id, reports
 * the ACTIVITY_SOUND content type and exposes both ids through getData.
 */
package com.ximalaya.ting.android.kidknowledge.sharesdk.model;

import com.ximalaya.ting.android.kidknowledge.sharesdk.IshareDataModel;
import com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService;

import java.util.HashMap;
import java.util.Map;

/**
 * 活动分享
 */
public class ActivitySoundShareModel implements IshareDataModel {

    private String activityId;
    private String trackId;

    public ActivitySoundShareModel setActivityId(String activityId) {
        this.activityId = activityId;
        return this;
    }

    public ActivitySoundShareModel setTrackId(String trackId) {
        this.trackId = trackId;
        return this;
    }

    @Override
    public Map<String, Object> getData() {
        // Both keys are always present, and a setter that was never called leaves its value null.
        Map<String, Object> map = new HashMap<>();
        map.put("activityId", activityId);
        map.put("trackId", trackId);
        return map;
    }

    @Override
    public ShareService.ShareContentType getShareType() {
        return ShareService.ShareContentType.ACTIVITY_SOUND;
    }

    /**
     * The body is empty, so the listener receives no callback from this model.
     */
    @Override
    public void load(IshareDataListener listener, ShareService.ShareChannel channel) {

    }
}
