/*
 * Share-data model for the SOUND content type that carries a track id and a paid-track flag,
 * returned by getData as a two-entry map.
 */
package com.ximalaya.ting.android.kidknowledge.sharesdk.model;

import com.ximalaya.ting.android.kidknowledge.sharesdk.IshareDataModel;
import com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService;

import java.util.HashMap;
import java.util.Map;

/**
 * 声音数据分享
 */
public final class SoundShareModel implements IshareDataModel {

    private String trackId;
    private String isPayTrack;

    public SoundShareModel setTrackId(String trackId) {
        this.trackId = trackId;
        return this;
    }

    /**
     * Stores the flag as the text YES or NO rather than a boolean, so getData hands out a string;
     * until this is called, the map value is null.
     */
    public SoundShareModel setPayTrack(boolean payTrack) {
        isPayTrack = payTrack ? "YES" : "NO";
        return this;
    }

    @Override
    public Map<String, Object> getData() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("trackId", trackId);
        result.put("isPayTrack", isPayTrack);
        return result;
    }

    @Override
    public void load(IshareDataListener sharePanel, ShareService.ShareChannel channel) {

    }

    @Override
    public ShareService.ShareContentType getShareType() {
        return ShareService.ShareContentType.SOUND;
    }
}
