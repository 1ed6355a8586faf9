/*
 * Response envelope wrapping one ClassCourse in data.
 */
package com.ximalaya.kidknowledge.bean.module.classcourse;

import com.ximalaya.kidknowledge.bean.BaseBean;

/**
 * 分类课程列表
 */

public class ClassCourseBean extends BaseBean {


    public ClassCourse data;

}
