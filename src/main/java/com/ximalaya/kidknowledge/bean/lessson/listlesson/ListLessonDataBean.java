package com.ximalaya.kidknowledge.bean.lessson.listlesson;

import com.ximalaya.kidknowledge.bean.lessson.LessonBean;

import java.util.List;

public class ListLessonDataBean {
    public int totalCount;
    public List<LessonBean> dataList;

}
