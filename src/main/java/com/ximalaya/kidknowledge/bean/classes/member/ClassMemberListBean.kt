/*
 * Holds one page of ClassMember entries with a reported total count; either may be null.
 */
package com.ximalaya.kidknowledge.bean.classes.member

import com.ximalaya.kidknowledge.bean.classes.detail.ClassMember

class ClassMemberListBean constructor(
        var totalCount: Int?,
        var dataList: MutableList<ClassMember>?
) {

}
