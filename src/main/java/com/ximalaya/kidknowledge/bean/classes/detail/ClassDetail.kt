/*
 * Class details: the fields of ClassBeanV2 plus ranking and member lists, all nullable.
 */
package com.ximalaya.kidknowledge.bean.classes.detail

data class ClassDetail(
    var classId : Long?,
    var classCode : String?,
    var className : String?,
    var intro : String?,
    var cover : String?,
    var studentCount : Int?,
    var rankings: MutableList<ClassRankMember>?,
    var members : MutableList<ClassMember>?
)
