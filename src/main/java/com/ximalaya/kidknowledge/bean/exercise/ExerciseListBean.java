/*
 * Response wrapper whose data field carries one ExerciseList with its questions.
 */
package com.ximalaya.kidknowledge.bean.exercise;

import com.ximalaya.kidknowledge.bean.BaseBean;

/**
 * 讲义配套的习题列表 响应
 */
public class ExerciseListBean extends BaseBean {
    public ExerciseList data;
}
