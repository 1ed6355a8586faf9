/*
 * Carries the combined study-train and exam fields of a task and converts them into the matching
 * list item model. The separate type field, not a constructor parameter, selects the conversion.
 * It must be assigned after construction and before toTrainOrExam is called, because a null type
 * falls through to the placeholder branch.
 */
package com.ximalaya.kidknowledge.bean.task

import com.ximalaya.kidknowledge.bean.exam.ExamBean
import com.ximalaya.kidknowledge.bean.train.studytrain.StudyTrainBean
import com.ximalaya.kidknowledge.bean.train.studytrain.StudyTrainContentBean
import com.ximalaya.kidknowledge.pages.train.examlist.Exam
import com.ximalaya.kidknowledge.pages.train.study.StudyTrainPlaceholder

class TaskWrapperBean(
    var trainId: Long?,
    var title: String?,
    var intro: String?,
    var courseCount: Int?,
    var bookCount: Int?,
    var examCount: Int?,
    var beginTime: Long?,
    var endTime: Long?,
    var progress: Int?,
    var userBeginTime: Long?,
    var userCompletionTime: Long?,
    var contents: List<StudyTrainContentBean>?,
    var tip: String?,

    var examId: Long?,
    var userExamId: Long? = null,
    var examName: String?,
    var examScore: Int?,
    var examPassScore: Int?,
    var examTimeLimit: Int?,
    var examOpenTime: Long?,
    var examCloseTime: Long?,
    var questionCount: Int?,
    var userExamResult: Int? = null,
    var maxResitTimes: Int?,
    var questionTypeDesc: String,
    var memberCount: Int?,
    var completedMemberCount: Int?,
    var linkUrl: String
    ) {
    var type: Int? = null

    fun toTrainOrExam(): Any {
        return when (type) {
            8 -> studyTrainBean()
            9 -> Exam(type, examId, userExamId, examName, questionCount, examOpenTime, examCloseTime, examScore, examTimeLimit, examPassScore, userExamResult, 1, null, tip, memberCount, completedMemberCount, 0)

            // Types 15 and 16 share one ExamBean mapping and differ only in the type value
            // forwarded with linkUrl.
            15, 16 ->{ExamBean(examId,examName,questionCount,examScore,examPassScore,examOpenTime,examTimeLimit,examCloseTime,null,null,null,null,null,tip,
                memberCount,
                completedMemberCount,
                type,
                linkUrl
            )
            }
            else -> StudyTrainPlaceholder() // unmatched types still yield an item instead of null
        }
    }

    private fun studyTrainBean(): StudyTrainBean{
        // toMutableList copies contents into a new list, so later changes to this bean's list do
        // not reach the StudyTrainBean; null stays null.
        return StudyTrainBean(trainId,title,intro,courseCount,bookCount,examCount,beginTime,endTime,progress,userBeginTime,userCompletionTime,contents?.toMutableList(),tip)
    }
}
