/*
 * Holds the latest course list data received by the presenter, and clear() drops it.
 */
package com.ximalaya.kidknowledge.pages.discover.inner;

import com.ximalaya.kidknowledge.bean.course.listcourses.ListCourseDataBean;

public class CourseDataHolder {

    public ListCourseDataBean courseData;
    public void clear() {
        courseData = null;
    }
}
