package com.ximalaya.kidknowledge.bean.studyInfo;

import java.util.List;

/**
 * 学习报告排行数据数据
 */
public class RankingListBean {

    /**
     * 排行数据列表
     */
    public List<RankBean> dataList;

    /**
     * 总的条数
     */
    public int totalCount;
}
