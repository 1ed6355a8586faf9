/*
 * Converts an exam list bean into an ExamList, giving every exam the same type and whereToShow.
 */
package com.ximalaya.kidknowledge.bean.exam

import com.ximalaya.kidknowledge.pages.train.examlist.Exam
import com.ximalaya.kidknowledge.pages.train.examlist.ExamList

class ExamListBean(
        var totalCount: Int?,  // 考试总数量
        var dataList: List<ExamBean>? // 考试列表
) {
    fun toExamList(type: Int, whereToShow: Int): ExamList {
        val exams = ArrayList<Exam>()
        // A null dataList yields an empty list, and totalCount is passed on unchanged.
        dataList?.forEach {
            exams.add(it.toExam(type, whereToShow))
        }
        return ExamList(totalCount, exams)
    }
}
