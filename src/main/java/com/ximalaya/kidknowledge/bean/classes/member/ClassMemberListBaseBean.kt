/*
 * Wraps a nullable ClassMemberListBean as the data of a BaseBean.
 */
package com.ximalaya.kidknowledge.bean.classes.member

import com.ximalaya.kidknowledge.bean.BaseBean

class ClassMemberListBaseBean constructor(var data: ClassMemberListBean?) : BaseBean() {
}
