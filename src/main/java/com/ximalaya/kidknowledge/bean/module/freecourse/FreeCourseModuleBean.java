/*
 * Response envelope wrapping one FreeCourseDataBean in data.
 */
package com.ximalaya.kidknowledge.bean.module.freecourse;

import com.ximalaya.kidknowledge.bean.BaseBean;

public class FreeCourseModuleBean extends BaseBean {

    public FreeCourseDataBean data;
}
