/*
 * Response envelope holding a list of CourseRecordEntity play records. The list is given at
 * construction and can be swapped later through setDatas.
 */
package com.ximalaya.kidknowledge.bean.playrecord;

import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.bean.record.CourseRecordEntity;

import java.util.List;

/**
 * desc:播放记录model体
 */
public class ListCourseRecordEntity extends BaseBean {


    public List<CourseRecordEntity> dataList;

    /**
     * The only constructor, so every instance starts from an explicit list, which is stored by
     * reference without copying.
     */
    public ListCourseRecordEntity(List<CourseRecordEntity> dataList) {

        this.dataList = dataList;
    }

    /**
     * Replaces the held reference with the given list, null included.
     */
    public void setDatas(List<CourseRecordEntity> dataList) {
        this.dataList = dataList;
    }


}
