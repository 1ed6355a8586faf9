/*
 * Holds one ranking from the rank-list request: its id, type, rule and a data object with the
 * title and items. fastjson fills it from the response's data array.
 */
package com.ximalaya.kidknowledge.pages.rank.bean;

import androidx.annotation.Keep;

@Keep
public class RankResultBean {

    String rankType;
    String rankListId;
    String rankRule;
    RankListBean data;

    public RankListBean getData() {
        return data;
    }

    public void setData(RankListBean data) {
        this.data = data;
    }

    public String getRankType() {
        return rankType;
    }

    public void setRankType(String rankType) {
        this.rankType = rankType;
    }

    public String getRankListId() {
        return rankListId;
    }

    public void setRankListId(String rankListId) {
        this.rankListId = rankListId;
    }

    public String getRankRule() {
        return rankRule;
    }

    public void setRankRule(String rankRule) {
        this.rankRule = rankRule;
    }
}
