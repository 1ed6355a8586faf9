/*
 * Holds the category being browsed and the last first page fetched for it; clear drops only the
 * courses, keeping the category so the same category can be reloaded.
 */
package com.ximalaya.kidknowledge.pages.discover.goodcourse.fragment;

import com.ximalaya.kidknowledge.bean.category.CourseCategory;
import com.ximalaya.kidknowledge.bean.course.listcourses.ListCourseBean;

public class CourseListState {

    /**
     * 当前的分类
     */
    public CourseCategory category;

    /**
     * 课程列表
     */
    public ListCourseBean courses;

    /**
     * 清除数据
     */
    public void clear(){
        courses = null;
    }

}
