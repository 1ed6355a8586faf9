/*
 * Response wrapper whose data field carries the study statistics.
 */
package com.ximalaya.kidknowledge.bean.studyInfo;

import com.ximalaya.kidknowledge.bean.BaseBean;

/**
 * 学习信息 接收bean
 */
public class StudyInfoBeans extends BaseBean {

    public StudyInfo data;

}
