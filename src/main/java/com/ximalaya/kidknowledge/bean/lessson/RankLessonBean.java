package com.ximalaya.kidknowledge.bean.lessson;

/**
 * 排行榜 讲义信息
 */
public class RankLessonBean extends LessonBean {

    /**
     * Hides LessonBean.rank; code using a LessonBean reference reads the parent's field instead.
     */
    public int rank = -1;//排名
}
