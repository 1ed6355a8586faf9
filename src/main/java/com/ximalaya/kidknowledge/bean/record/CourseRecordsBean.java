/*
 * Response wrapper carrying course records through a CourseRecordsDataBean.
 */
package com.ximalaya.kidknowledge.bean.record;

import com.ximalaya.kidknowledge.bean.BaseBean;

public class CourseRecordsBean extends BaseBean {
    public CourseRecordsDataBean data;
}
