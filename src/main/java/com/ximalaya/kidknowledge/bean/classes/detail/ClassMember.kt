/*
 * Holds one class member's profile, enterprise and ranking fields; every property is nullable and
 * mutable, so callers must handle absent values.
 */
package com.ximalaya.kidknowledge.bean.classes.detail

data class ClassMember(
    var uid: Long?,
    var homepageH5Url: String?,
    var avatar: String?,
    var realName: String?,
    var empName: String?,
    var value: String?,
    var rank: Int?,
    var enterpriseId: Long?,
    var nickname: String?,
    var gender: Int?,
    var remark: String?,
    var job: String?
)
