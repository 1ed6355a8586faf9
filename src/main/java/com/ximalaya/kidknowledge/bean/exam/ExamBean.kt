package com.ximalaya.kidknowledge.bean.exam

import com.ximalaya.kidknowledge.pages.train.examlist.Exam

/**
 * 考试
 */
class ExamBean(
        var examId: Long?, // 考试id
        var examName: String?, // 考试名称
        var questionCount: Int?, // 题目数量
        var examScore: Int?, // 考试总分
        var examPassScore: Int?, // 及格分数
        var examOpenTime: Long?, // 考试时间
        var examTimeLimit: Int?, // 考试限时
        var examCloseTime: Long?, // 考试截止时间
        var examStatus: Int?, // 考试状态
        var examOpenRemainingTime: Int?, // 距离考试开始还有多长时间
        var userExamId: Long?, // 考试用户ID
        var userExamResult: Int?, // 考试结果
        var relTrain: RelTrain?, // 关联的训练
        var tip: String?, // 考试tip
        var memberCount: Int?, // 考试人数
        var completedMemberCount: Int?, // 已经考试人数
        var examType: Int?, // 考试或问卷
        var linkUrl: String? // 跳转页面的url
) {
    /**
     * Not a constructor field, so it stays null unless set afterwards.
     */
    var type: Int? = null
    /**
     * Uses the type argument, not the type property. examOpenRemainingTime, examType and linkUrl
     * are not passed into Exam.
     */
    fun toExam(type: Int?, whereToShow: Int?): Exam {
        return Exam(type, examId, userExamId, examName, questionCount, examOpenTime, examCloseTime, examScore, examTimeLimit, examPassScore, userExamResult, whereToShow, relTrain, tip, memberCount, completedMemberCount, examStatus)
    }
}
