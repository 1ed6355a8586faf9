/*
 * Member page: a nullable total count plus a mutable member list.
 */
package com.ximalaya.kidknowledge.bean.train.member

class TrainMemberListBean(
        var totalCount: Int?,
        var dataList: MutableList<TrainMemberBean>?
)
