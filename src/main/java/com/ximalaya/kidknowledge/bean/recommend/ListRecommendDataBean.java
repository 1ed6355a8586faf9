/*
 * Holds a page of recommendations with a totalCount value and flattens the entries into plain
 * course beans.
 */
package com.ximalaya.kidknowledge.bean.recommend;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.bean.course.CourseBean;

import java.util.ArrayList;
import java.util.List;

public class ListRecommendDataBean {
    public int totalCount;
    public List<RecommendBean> dataList;

    /**
     * Returns null, not an empty list, when dataList is null or empty. Otherwise it returns each
     * entry's item in the same order and drops the type field, so three entries give a
     * three-element list.
     */
    public @Nullable
    List<CourseBean> toCourseBean() {
        if (dataList == null || dataList.size() == 0) {
            return null;
        }
        int count = dataList.size();
        List<CourseBean> beans = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            beans.add(dataList.get(i).item);
        }
        return beans;
    }
}
