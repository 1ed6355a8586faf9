/*
 * Carries a member's identity, display value and rank, all nullable and mutable.
 */
package com.ximalaya.kidknowledge.bean.classes.detail

data class ClassRankMember(

    var uid: Long?,
    var avatar: String?,
    var realName: String?,
    var nickname: String?,
    var value: String?,
    var rank: Int?,
)
