/*
 * Pairs a nullable module title with an optional ClassBean payload.
 */
package com.ximalaya.kidknowledge.bean.module.classmoudle

class ClassModuleBean(
        var title: String?,
        var data: ClassBean?
)
