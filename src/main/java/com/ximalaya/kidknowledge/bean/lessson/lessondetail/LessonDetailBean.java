/*
 * Response envelope that adds a single lesson detail record, in data, to the inherited BaseBean
 * fields.
 */
package com.ximalaya.kidknowledge.bean.lessson.lessondetail;

import com.ximalaya.kidknowledge.bean.BaseBean;

public class LessonDetailBean extends BaseBean {
    public LessonDetailDataBean data;
}
