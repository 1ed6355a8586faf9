/*
 * Holds one class task as flat fields covering exam details (scores, time limit, open and close
 * times, status, resit limit, user result), training details (title, intro, course, book and exam
 * counts, begin and end times, member completion) and share or check-in data; ClassTaskTypeBean
 * pairs it with a type.
 */
package com.ximalaya.kidknowledge.bean.classes.task

/**
 * Only type and memberCount are non-null, defaulting to 0 when omitted; every other field is
 * nullable with no default, so each must be passed, even as null.
 */
class ClassTaskBean constructor(var examId: Long?,
                                var examName: String?,
                                var examScore: Int?,
                                var examPassScore: Int?,
                                var examTimeLimit: Int?,
                                var examOpenTime: Long?,
                                var examCloseTime: Long?,
                                var examStatus: Int?,
                                var examOpenRemainingTime: Int?,
                                var questionCount: Int?,
                                var maxResitTimes: Int?,
                                var questionTypeDesc: String?,
                                var userExamId: Long?,
                                var userExamResult: Int?,
                                var linkUrl: String?,
                                var trainId: Long?,
                                var title: String?,
                                var intro: String?,
                                var courseCount: Int?,
                                var bookCount: Int?,
                                var examCount: Int?,
                                var beginTime: Long?,
                                var endTime: Long?,
                                var type: Int = 0,
                                var tip: String?,
                                var memberCount: Int = 0,
                                var completedMemberCount: Int?,
                                var projectCode: String?,
                                var projectId: Int?,
                                var shareCover: String?,
                                var checkinCode: String?
) {


}
