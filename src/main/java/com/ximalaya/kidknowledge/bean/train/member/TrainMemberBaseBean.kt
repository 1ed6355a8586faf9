/*
 * BaseBean response carrying a nullable member list as its data.
 */
package com.ximalaya.kidknowledge.bean.train.member

import com.ximalaya.kidknowledge.bean.BaseBean

class TrainMemberBaseBean(var data: TrainMemberListBean?) : BaseBean()
