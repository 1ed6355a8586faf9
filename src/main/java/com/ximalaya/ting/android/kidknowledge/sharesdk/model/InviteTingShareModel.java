/*
 * Share data model for a track invitation. It holds one track id, reports the INVITE_TING content
 * type and returns the id from getData under "trackId".
 */
package com.ximalaya.ting.android.kidknowledge.sharesdk.model;

import com.ximalaya.ting.android.kidknowledge.sharesdk.IshareDataModel;
import com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService;

import java.util.HashMap;
import java.util.Map;

public class InviteTingShareModel implements IshareDataModel {

    private String trackId;

    public InviteTingShareModel setTrackId(String trackId) {
        this.trackId = trackId;
        return this;
    }

    @Override
    public ShareService.ShareContentType getShareType() {
        return ShareService.ShareContentType.INVITE_TING;
    }

    /**
     * The body is empty, so the listener is not called.
     */
    @Override
    public void load(IshareDataListener listener, ShareService.ShareChannel channel) {

    }

    @Override
    public Map<String, Object> getData() {
        // The key is always written, holding null until setTrackId is called.
        Map<String, Object> map = new HashMap<>();
        map.put("trackId", trackId);
        return map;
    }
}
