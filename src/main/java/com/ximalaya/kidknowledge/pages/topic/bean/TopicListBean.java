package com.ximalaya.kidknowledge.pages.topic.bean;

import java.util.List;

/**
 * A page of topics: the server's total and the topics of the page.
 */
public class TopicListBean {
    private int totalCount;
    private List<TopicItemBean> dataList;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<TopicItemBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<TopicItemBean> dataList) {
        this.dataList = dataList;
    }
}
