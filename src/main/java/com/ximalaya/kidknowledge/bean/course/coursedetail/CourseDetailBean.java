/*
 * Adds a data field holding one CourseBean on top of BaseBean.
 */
package com.ximalaya.kidknowledge.bean.course.coursedetail;

import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.bean.course.CourseBean;

public class CourseDetailBean extends BaseBean {

    public CourseBean data;
}
