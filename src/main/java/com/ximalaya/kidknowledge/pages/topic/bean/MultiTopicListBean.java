package com.ximalaya.kidknowledge.pages.topic.bean;

import java.util.List;

/**
 * A page of a mixed list whose rows wrap their topics.
 */
public class MultiTopicListBean {
    private int totalCount;
    private List<MultiTopicItemBean> dataList;

    public int getTotalCount() {
        return totalCount;
    }

    public List<MultiTopicItemBean> getDataList() {
        return dataList;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setDataList(List<MultiTopicItemBean> dataList) {
        this.dataList = dataList;
    }
}
