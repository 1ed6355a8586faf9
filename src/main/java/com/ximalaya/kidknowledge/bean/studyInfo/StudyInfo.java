/*
 * Plain holder for one user's study statistics: durations, study day counts, learned book and
 * course counts, and week and month ranks. Week and month durations are long while the total and
 * daily average are int, so arithmetic mixing them widens to long.
 */
package com.ximalaya.kidknowledge.bean.studyInfo;

/**
 * 学习信息bean
 */

public class StudyInfo {

    /**
     * 本周学习时长
     */
    public long weekStudyTime;
    /**
     * 本月学习时长
     */
    public long monthStudyTime;
    /**
     * 总的学习时长
     */
    public int totalStudyTime;
    /**
     * 平均每日学习时长
     */
    public int aveDayStudyTime;
    /**
     * 总的学习天数
     */
    public int totalStudyDays;
    /**
     * 连续学习天数
     */
    public int serialStudyDays;
    /**
     * 累计学习书籍数
     */
    public long learntBookCount;
    /**
     * 累计学习课程数
     */
    public long learntCourseCount;
    /**
     * 本周排名
     */
    public long weekRank;
    /**
     * 单月排名
     */
    public long monthRank;
    /**
     * 月度排名tip
     */
    public String monthRankTip;

    public long uid;
    public long enterpriseId;
}
