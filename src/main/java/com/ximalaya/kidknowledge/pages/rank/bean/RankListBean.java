package com.ximalaya.kidknowledge.pages.rank.bean;

import androidx.annotation.Keep;

import java.util.List;

/**
 * One rank list's page (/api/rank/v1/contents: each result's data): its title and its rows.
 */
@Keep
public class RankListBean {

    public String title;
    public int totalCount;
    public List<RankItemBean> dataList;

    public String getTitle() {
        return title;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<RankItemBean> getDataList() {
        return dataList;
    }
}
