/*
 * Holds one class's id, code, name, student count, intro, cover and contents, with every field
 * nullable.
 */
package com.ximalaya.kidknowledge.bean.module.classmoudle

class ClassBean(
        // 班级id
        var classId: Long?,
        // 班级码
        var classCode: String?,
        // 班级名
        var className: String?,
        // 学生人数
        var studentCount: Int?,
        // 简介
        var intro: String?,
        // 班级图片
        var cover: String?,
        // 内容列表
        var contents: List<Any>?
)
