/*
 * Share data model for a ranking cluster. It holds a ranking list id and a cluster id, reports the
 * RANK_CLUSTER content type and returns both ids from getData under their field names.
 */
package com.ximalaya.ting.android.kidknowledge.sharesdk.model;

import com.ximalaya.ting.android.kidknowledge.sharesdk.IshareDataModel;
import com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService;

import java.util.HashMap;
import java.util.Map;

public class RankClusterShareModel implements IshareDataModel {

    private String rankingListId;
    private String rankClusterId;

    public RankClusterShareModel setRankingListId(String rankingListId) {
        this.rankingListId = rankingListId;
        return this;
    }

    public RankClusterShareModel setRankClusterId(String rankClusterId) {
        this.rankClusterId = rankClusterId;
        return this;
    }

    @Override
    public Map<String, Object> getData() {
        // Both keys are always written, with null for any id whose setter was never called.
        Map<String, Object> map = new HashMap<>();
        map.put("rankingListId", rankingListId);
        map.put("rankClusterId", rankClusterId);
        return map;
    }

    @Override
    public ShareService.ShareContentType getShareType() {
        return ShareService.ShareContentType.RANK_CLUSTER;
    }

    /**
     * Empty body: the listener receives no callback from this model.
     */
    @Override
    public void load(IshareDataListener listener, ShareService.ShareChannel channel) {

    }
}
