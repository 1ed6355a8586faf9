/*
 * Pairs a nullable type number with an untyped, nullable content item.
 */
package com.ximalaya.kidknowledge.bean.module.classmoudle

class ClassContentBean(
        // 类型
        var type: Int?,
        // 详情
        var item: Any?
)
