/*
 * Response wrapper whose data field carries one ExerciseDetail summary.
 */
package com.ximalaya.kidknowledge.bean.exercise;

import com.ximalaya.kidknowledge.bean.BaseBean;

public class ExerciseDetailBean extends BaseBean {
    public ExerciseDetail data;
}
