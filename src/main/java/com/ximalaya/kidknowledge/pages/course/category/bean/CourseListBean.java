package com.ximalaya.kidknowledge.pages.course.category.bean;

import com.ximalaya.kidknowledge.pages.rank.bean.RankItemBean;

import java.util.List;

/**
 * A page of a course list: the server's total, the rows (courses and books as RankItemBean) and
 * the words a search matched.
 */
public class CourseListBean {
    private int totalCount;
    private List<RankItemBean> dataList;
    private String[] words;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<RankItemBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<RankItemBean> dataList) {
        this.dataList = dataList;
    }

    public String[] getWords() {
        return words;
    }

    public void setWords(String[] words) {
        this.words = words;
    }
}
