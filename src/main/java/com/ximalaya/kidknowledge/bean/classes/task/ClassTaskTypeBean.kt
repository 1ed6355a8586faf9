/*
 * Pairs a non-null integer type with one non-null ClassTaskBean.
 */
package com.ximalaya.kidknowledge.bean.classes.task

class ClassTaskTypeBean constructor(var type: Int,
                                    var item: ClassTaskBean
) {


}
