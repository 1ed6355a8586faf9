/*
 * Holds summary study figures, mostly as display strings except the integer monthly rank, plus a
 * nested best-record bean and the user and enterprise ids, with @Keep preserving it through
 * shrinking.
 */
package com.ximalaya.kidknowledge.pages.main.study.bean

import androidx.annotation.Keep

@Keep
class MainStudyInfoBean {
    // 累计学习天数
    var totalStudyDays: String? = null

    // 连续天数
    var serialStudyDays: String? = null

    // 月度排行
    var monthRankTip: String? = null

    // 累计学习
    var totalStudyTime: String? = null

    // 当月学习
    var monthStudyTime: String? = null

    // 本月排行
    var monthRank = 0

    // 日平均学习
    var avgDayStudyTime: String? = null

    // 已获得学分
    var obtainedCreditCount: String? = null

    // 已学习课程数
    var learntCourseCount: String? = null

    // 已学习书籍数
    var learntBookCount: String? = null

    // 最佳学习数据
    var bestStudyData: BestStudyDataBean? = null
    var uid: String? = null
    var enterpriseId: String? = null
}
