/*
 * Titled module holding a list of RecommendCourseBean entries.
 */
package com.ximalaya.kidknowledge.bean.module.course;

import com.ximalaya.kidknowledge.bean.course.RecommendCourseBean;

import java.util.List;

public class CourseModuleBean {

    public String title;

    public List<RecommendCourseBean> data;
}
