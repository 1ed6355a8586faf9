/*
 * Response wrapper whose data field carries a CoursesBean page.
 */
package com.ximalaya.kidknowledge.bean.course.homepage;

import com.ximalaya.kidknowledge.bean.BaseBean;

public class ListIndexCoursesBean extends BaseBean {
    public CoursesBean data;
}
