/*
 * A ranking module: a rank type, a list id and a rule string, with the ranked courses held as one
 * CourseListBean in data. Fields take any value without checks.
 */
package com.ximalaya.kidknowledge.pages.main.bean;

import androidx.annotation.Keep;

import com.ximalaya.kidknowledge.pages.course.category.bean.CourseListBean;

@Keep
public class ModuleContentRankListBean {

    private int rankType;
    private String rankListId;
    private String rankRule;

    /**
     * Null until set; the getter and setter pass the same object through.
     */
    private CourseListBean data;

    public int getRankType() {
        return rankType;
    }

    public void setRankType(int rankType) {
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

    public CourseListBean getData() {
        return data;
    }

    public void setData(CourseListBean data) {
        this.data = data;
    }
}
