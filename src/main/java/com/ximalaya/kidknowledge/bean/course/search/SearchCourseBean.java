/*
 * A CourseBean with one extra string field, searchContext.
 */
package com.ximalaya.kidknowledge.bean.course.search;

import com.ximalaya.kidknowledge.bean.course.CourseBean;

public class SearchCourseBean extends CourseBean {
    public String searchContext;
}
