package com.ximalaya.kidknowledge.bean.studyInfo;

/**
 * 排行榜接口数据对象
 */
public class RankingListDataBean {
    /**
     * 我的排行对象
     */
    public RankBean myranking;
    /**
     * 排行榜对象
     */
    public RankingListBean rankinglist;

}
