/*
 * Response wrapper whose data field carries a ListCourseDataBean payload.
 */
package com.ximalaya.kidknowledge.bean.course.listcourses;

import com.ximalaya.kidknowledge.bean.BaseBean;

public class ListCourseBean extends BaseBean {

    public ListCourseDataBean data;

}
