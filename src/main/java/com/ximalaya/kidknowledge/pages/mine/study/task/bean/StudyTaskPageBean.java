/*
 * Holds one page of the user's study tasks as parsed: the total task count and this page's rows.
 * dataList stays null when the answer carries no list.
 */
package com.ximalaya.kidknowledge.pages.mine.study.task.bean;

import androidx.annotation.Keep;

import java.util.List;

/**
 * One page of the user's study tasks (the data of /api/my/v2/tasks).
 */
@Keep
public class StudyTaskPageBean {

    private int totalCount;
    private List<StudyTaskBean> dataList;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<StudyTaskBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<StudyTaskBean> dataList) {
        this.dataList = dataList;
    }
}
