package com.ximalaya.kidknowledge.bean.studyList;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.bean.BaseBean;

/**
 * The type Study list detail bean.
 */
public class StudyListDetailBean extends BaseBean {

    /**
     * Marked nullable; check before reading title, cover or subRel.
     */
    @Nullable
    public StudyDetailBean data;
}
