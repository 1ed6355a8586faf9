/*
 * Names the training linked to an exam by its id and title.
 */
package com.ximalaya.kidknowledge.bean.exam

class RelTrain(
        var trainId: Long?,
        var title: String? // 关联训练名称
)
