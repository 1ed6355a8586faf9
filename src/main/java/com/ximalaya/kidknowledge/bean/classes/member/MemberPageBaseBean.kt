/*
 * Wraps a nullable MemberPageBean as the data of a BaseBean.
 */
package com.ximalaya.kidknowledge.bean.classes.member

import com.ximalaya.kidknowledge.bean.BaseBean

class MemberPageBaseBean constructor(var data: MemberPageBean?) : BaseBean() {


}
