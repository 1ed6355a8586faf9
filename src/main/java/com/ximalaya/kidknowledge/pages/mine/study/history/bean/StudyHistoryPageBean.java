/*
 * Holds one page of the study history as parsed: the total entry count and this page's rows, each
 * a StudyHistoryBean. dataList stays null when the answer carries no list.
 */
package com.ximalaya.kidknowledge.pages.mine.study.history.bean;

import androidx.annotation.Keep;

import java.util.List;

/**
 * One page of the study history (the data of /api/playrecord/v1/listRecords).
 */
@Keep
public class StudyHistoryPageBean {

    private int totalCount;
    private List<StudyHistoryBean> dataList;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<StudyHistoryBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<StudyHistoryBean> dataList) {
        this.dataList = dataList;
    }
}
