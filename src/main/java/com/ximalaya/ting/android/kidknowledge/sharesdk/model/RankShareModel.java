/*
 * Share data model for a ranking list. It holds the list id, a target value and a subcategory id,
 * reports the RANK content type and returns all three from getData under their field names.
 */
package com.ximalaya.ting.android.kidknowledge.sharesdk.model;

import com.ximalaya.ting.android.kidknowledge.sharesdk.IshareDataModel;
import com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService;

import java.util.HashMap;
import java.util.Map;

public class RankShareModel implements IshareDataModel {

    /**
     * 榜单id
     */
    private String rankingListId;
    private String target;
    /**
     * 子分区
     */
    private String subCategoryId;

    public RankShareModel setRankingListId(String rankingListId) {
        this.rankingListId = rankingListId;
        return this;
    }

    public RankShareModel setTarget(String target) {
        this.target = target;
        return this;
    }

    public RankShareModel setSubCategoryId(String subCategoryId) {
        this.subCategoryId = subCategoryId;
        return this;
    }

    @Override
    public Map<String, Object> getData() {
        // All three keys are always present, and any value not set through its chained setter is
        // null.
        Map<String, Object> map = new HashMap<>();
        map.put("rankingListId", rankingListId);
        map.put("target", target);
        map.put("subCategoryId", subCategoryId);
        return map;
    }

    @Override
    public ShareService.ShareContentType getShareType() {
        return ShareService.ShareContentType.RANK;
    }

    /**
     * The body is empty, so the listener is never called from here.
     */
    @Override
    public void load(IshareDataListener listener, ShareService.ShareChannel channel) {

    }
}
