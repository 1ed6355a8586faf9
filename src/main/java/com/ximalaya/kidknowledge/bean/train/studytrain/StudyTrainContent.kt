package com.ximalaya.kidknowledge.bean.train.studytrain

/**
 * Holds course, book and exam fields together; the ones not used stay null.
 */
class StudyTrainContent {
    var courseId: Long? = null //课程id
    var bookId: Long? = null //绘本id
    var title: String? = null//标题
    var subTitle: String? = null //副标题
    var cover: String? = null//封面图链接
    var bigCover: String? = null//封面大图链接
    var smallCover: String? = null//封面缩略图链接
    var progress: Double? = null //学习进度，0表示未开始，100%表示完成
    var lecturer: String? = null //老师姓名
    var lecturerIntro: String? = null //老师简介
    var author: String? = null //绘本连载的作者
    var duration: Int? = null //课程长度 单位：秒
    var playUrlAac64: String? = null //aac64音质的播放链接
    var playUrlAac24: String? = null //aac24音质的播放链接
    var examName: String? = null //内容标题
    var examId: Long? = null //内容id	评测ID
    var userExamId: Long? = null //用户答案ID
    var userExamResult: Int? = null //是否完成，已完成传1，未完成传2

    /**
     * Getter ignores the backing field: examName wins when non-null, else title, so assigned
     * values are never read.
     */
    var showTitle: String? = null
        get() {
            return if (examName == null) {
                title
            } else {
                examName
            }
        }
}
