/*
 * Holds the presenter's latest first-page response; clear empties it before each refresh.
 */
package com.ximalaya.kidknowledge.pages.discover.classes.fragment;

import com.ximalaya.kidknowledge.bean.course.listcourses.ListCourseBean;

public class ListCourseHolder {
    public ListCourseBean listCourse;

    public void clear() {
        listCourse = null;
    }
}
