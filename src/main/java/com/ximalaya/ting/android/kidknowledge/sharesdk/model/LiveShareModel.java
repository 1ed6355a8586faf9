/*
 * Share data model for a live session. It holds one live id, reports the LIVE content type and
 * exposes the id through getData under "liveId".
 */
package com.ximalaya.ting.android.kidknowledge.sharesdk.model;

import com.ximalaya.ting.android.kidknowledge.sharesdk.IshareDataModel;
import com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService;

import java.util.HashMap;
import java.util.Map;

public class LiveShareModel implements IshareDataModel {

    private String liveId;

    public LiveShareModel setLiveId(String liveId) {
        this.liveId = liveId;
        return this;
    }

    @Override
    public ShareService.ShareContentType getShareType() {
        return ShareService.ShareContentType.LIVE;
    }

    /**
     * Empty body: the listener gets no callback.
     */
    @Override
    public void load(IshareDataListener listener, ShareService.ShareChannel channel) {

    }

    @Override
    public Map<String, Object> getData() {
        // The key is always present, with null until setLiveId is called.
        Map<String, Object> map = new HashMap<>();
        map.put("liveId", liveId);
        return map;
    }
}
