/*
 * Study plan with counts, time bounds, progress, tip and a mutable contents list; every
 * constructor parameter except tip defaults to null, so tip must always be passed.
 */
package com.ximalaya.kidknowledge.bean.train.studytrain

class StudyTrainBean (
        var trainId: Long? = null,
        var title: String? = null,
        var intro: String? = null,
        var courseCount: Int? = null,
        var bookCount: Int? = null,
        var examCount: Int? = null,
        var beginTime: Long? = null,
        var endTime: Long? = null,
        var progress: Int? = null,
        var userBeginTime: Long? = null,
        var userCompletionTime: Long? = null,
        var contents: MutableList<StudyTrainContentBean>? = null,
        var tip: String?
){
    var type: Int? = null //类型
}
