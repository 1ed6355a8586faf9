/*
 * Holds a course list and its category in public mutable fields; clear drops only the courses and
 * keeps the category.
 */
package com.ximalaya.kidknowledge.pages.discover.inner.activity;

import com.ximalaya.kidknowledge.bean.category.InnerCourseCategory;
import com.ximalaya.kidknowledge.bean.course.listcourses.ListCourseBean;

public class CourseListState {
    public ListCourseBean courses;
    public InnerCourseCategory category;

    public void clear() {
        courses = null;
    }
}
