/*
 * Holds the latest category list and course page the presenter loaded; clear sets both back to
 * null.
 */
package com.ximalaya.kidknowledge.pages.discover.goodcourse.fragment;

import com.ximalaya.kidknowledge.bean.category.CourseCategoriesBean;
import com.ximalaya.kidknowledge.bean.course.listcourses.ListCourseBean;

/**
 *
 * 精品课数据
 * */
public class GoodCourseData {


    public CourseCategoriesBean categories;
    public ListCourseBean courses;

    public void clear(){
        courses = null;
        categories = null;
    }
}
