package com.ximalaya.kidknowledge.pages.course.category.bean;

import com.ximalaya.kidknowledge.pages.rank.bean.RankItemBean;

import java.util.List;

/**
 * A page of a single-course list (by tag): the total and the bare courses, not yet wrapped as rows.
 */
public class SingleCourseListBean {
    private int totalCount;
    private List<RankItemBean.CourseInfo> dataList;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<RankItemBean.CourseInfo> getDataList() {
        return dataList;
    }

    public void setDataList(List<RankItemBean.CourseInfo> dataList) {
        this.dataList = dataList;
    }
}
