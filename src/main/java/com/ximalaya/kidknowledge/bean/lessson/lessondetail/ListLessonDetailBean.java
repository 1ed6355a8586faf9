/*
 * Response envelope for lesson detail lists: data wraps a total count and a list of
 * LessonDetailDataBean records.
 */
package com.ximalaya.kidknowledge.bean.lessson.lessondetail;

import com.ximalaya.kidknowledge.bean.BaseBean;

import java.util.List;

public class ListLessonDetailBean extends BaseBean {
    public Data data;

    /**
     * Non-static inner class, so every Data instance is tied to an enclosing ListLessonDetailBean.
     */
    public class Data {
        public int totalCount;

        public List<LessonDetailDataBean> dataList;
    }
}
