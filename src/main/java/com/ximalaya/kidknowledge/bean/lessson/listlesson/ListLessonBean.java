package com.ximalaya.kidknowledge.bean.lessson.listlesson;

import com.ximalaya.kidknowledge.bean.BaseBean;

/**
 * lesson 列表bean
 */

public class ListLessonBean extends BaseBean {
    public ListLessonDataBean data;
}
