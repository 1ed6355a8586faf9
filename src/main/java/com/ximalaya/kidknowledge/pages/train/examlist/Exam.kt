/*
 * Holds one exam row of the list as a mutable data class. The fields before relTrain default to
 * null. relTrain, tip, memberCount, completedMemberCount and examStatus have no default, so they
 * must be passed, though null is allowed.
 */
package com.ximalaya.kidknowledge.pages.train.examlist

import com.ximalaya.kidknowledge.bean.exam.RelTrain

data class Exam(
    var type: Int? = null,
    var examId: Long? = null,
    var userExamId: Long? = null,
    var title: String? = null,
    var topicCount: Int? = null,
    var beginTime: Long? = null,
    var endTime: Long? = null,
    var totalScore: Int? = null,
    var totalTime: Int? = null,
    var passScore: Int? = null,

    var userExamResult: Int? = null,

    var whereToShow: Int? = null,

    var relTrain: RelTrain?,

    var tip: String?,

    var memberCount: Int?,

    var completedMemberCount: Int?,

    var examStatus: Int?
) {
    companion object  {
        const val TYPE_ONE = 1
        const val TYPE_TWO = 2
    }
}
