/*
 * Holds a title and a list of recommended courses; hasMore is false unless passed in.
 */
package com.ximalaya.kidknowledge.bean.module.party

import com.ximalaya.kidknowledge.bean.course.RecommendCourseBean

class PartyDataBean(
        // 标题
        var title: String?,
        // 推荐课程
        var data: List<RecommendCourseBean>?,
        var hasMore: Boolean = false
)
