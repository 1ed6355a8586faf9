/*
 * Holds a list of CourseBean items plus a separate total count, which is not derived from the
 * list.
 */
package com.ximalaya.kidknowledge.bean.course.listcourses;

import com.ximalaya.kidknowledge.bean.course.CourseBean;

import java.util.List;

public class ListCourseDataBean {
    public int totalCount;  //课程总共数目
    /**
     * {@link CourseBean}
     */
    public List<CourseBean> dataList;
}
