/*
 * Data holder for one class: id, code, name, intro, cover, student count.
 */
package com.ximalaya.kidknowledge.bean.classes.classesV2

data class ClassBeanV2(
    var classId : Long?,
    var classCode : String?,
    var className : String?,
    var intro : String?,
    var cover : String?,
    var studentCount : Int?
)
