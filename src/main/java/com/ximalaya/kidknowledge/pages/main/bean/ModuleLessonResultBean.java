/*
 * Holds lesson items together with a long total count. Both setters return this, so a result can
 * be filled in one chain.
 */
package com.ximalaya.kidknowledge.pages.main.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class ModuleLessonResultBean {
    /**
     * Stored independently of dataList; nothing here keeps the count and the list size in step.
     */
    private long totalCount;
    private List<ModuleLessonItemBean> dataList;

    public long getTotalCount() {
        return totalCount;
    }

    public ModuleLessonResultBean setTotalCount(long totalCount) {
        this.totalCount = totalCount;
        return this;
    }

    public List<ModuleLessonItemBean> getDataList() {
        return dataList;
    }

    public ModuleLessonResultBean setDataList(List<ModuleLessonItemBean> dataList) {
        this.dataList = dataList;
        return this;
    }
}
