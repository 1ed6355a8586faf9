/*
 * Pairs an integer type with one RecommendCourseBean item.
 */
package com.ximalaya.kidknowledge.bean.module.freecourse;

import com.ximalaya.kidknowledge.bean.course.RecommendCourseBean;

public class DiscoverCourseBean {

    public int type;

    public RecommendCourseBean item;
}
