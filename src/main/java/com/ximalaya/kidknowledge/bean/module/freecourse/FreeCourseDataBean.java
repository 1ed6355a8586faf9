/*
 * Titled module whose data wraps courses inside typed DiscoverCourseBean entries. toCourse unwraps
 * them into a plain RecommendCourseBean list.
 */
package com.ximalaya.kidknowledge.bean.module.freecourse;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.bean.course.RecommendCourseBean;

import java.util.ArrayList;
import java.util.List;

public class FreeCourseDataBean {

    public String title;

    public List<DiscoverCourseBean> data;


    /**
     * Returns null, not an empty list, when data is null or empty, so callers must check for null.
     */
    @Nullable
    public List<RecommendCourseBean> toCourse() {
        if (data == null || data.size() == 0) {
            return null;
        } else {
            int size = data.size();
            List<RecommendCourseBean> courses = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                // Keeps the original order and drops each entry's type; a null item is added as
                // is, so two entries yield a two-element list even if one is null.
                courses.add(data.get(i).item);
            }
            return courses;
        }
    }
}
