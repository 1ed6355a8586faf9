/*
 * Holds one item's details: title, intro and tip, course, book and exam counts, time bounds,
 * progress, and member totals; every field is nullable and starts null.
 */
package com.ximalaya.kidknowledge.bean.train

class ItemBean {
    var trainId: Long? = null
    var title: String? = null
    var intro: String? = null
    var tip: String? = null
    var courseCount: Int? = null //课程数量
    var bookCount: Int? = null //绘本数量
    var examCount: Int? = null //评测数量
    var beginTime: Long? = null
    var endTime: Long? = null
    var progress: Int? = null
    var userBeginTime: Long? = null
    var userCompletionTime: Long? = null
    var publishTime: Long? = null //发布时间
    var memberCount: Int? = null
    var completedMemberCount: Int? = null//完成人数
}
