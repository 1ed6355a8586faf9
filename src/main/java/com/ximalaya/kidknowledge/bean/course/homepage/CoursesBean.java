/*
 * Holds a list of course items and a more-pages flag; courseSize returns zero for a null list.
 */
package com.ximalaya.kidknowledge.bean.course.homepage;

import com.ximalaya.kidknowledge.bean.course.CourseBean;

import java.util.List;

public class CoursesBean {
    public List<CourseBean> courses;
    public boolean hasMore;

    public int courseSize() {
        return courses == null ? 0 : courses.size();
    }
}
