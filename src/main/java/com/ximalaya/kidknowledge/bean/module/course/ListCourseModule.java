/*
 * Response envelope wrapping one titled course module in data.
 */
package com.ximalaya.kidknowledge.bean.module.course;

import com.ximalaya.kidknowledge.bean.BaseBean;

/**
 * 今日推荐的
 */

public class ListCourseModule extends BaseBean{

    public CourseModuleBean data;
}
