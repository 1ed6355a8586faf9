/*
 * One member's uid, avatar, nickname, homepage link and progress, all nullable.
 */
package com.ximalaya.kidknowledge.bean.train.member

class TrainMemberBean(
        var uid: Long?,
        var avatar: String?,
        var trainProgress: Int?,
        var nickname: String?,
        var homepageH5Url: String?
)
