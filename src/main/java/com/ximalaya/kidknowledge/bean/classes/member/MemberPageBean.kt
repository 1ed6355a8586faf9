/*
 * Holds one member's monthly rank, study time, learnt counts and user info, and derives department
 * names from the depts list in userVo.
 */
package com.ximalaya.kidknowledge.bean.classes.member

import com.ximalaya.kidknowledge.bean.user.UserInfo

class MemberPageBean constructor(var uid: Long?,
                                 var enterpriseId: Long?,
                                 var monthRank: Int?,
                                 var monthRankTip: String?,
                                 var monthStudyTime: Int?,
                                 var learntBookCount: Int?,
                                 var learntCourseCount: Int?,
                                 var userVo: UserInfo?
) {
    /**
     * The getter ignores the backing field and returns the first dept's fullName, or empty when
     * userVo or depts is null, depts is empty, or that name is null.
     */
    var firstDebtInfo:String = ""
        get() {
            if (userVo?.depts == null || userVo?.depts?.isEmpty()!!)
                return ""
            return userVo?.depts?.get(0)?.fullName ?: ""
        }

    /**
     * Maps each dept to its fullName; a null userVo or depts yields an empty list.
     */
    fun getAllDebtInfo(): List<String> {
        return userVo?.depts?.map { it.fullName } ?: mutableListOf()
    }
}
