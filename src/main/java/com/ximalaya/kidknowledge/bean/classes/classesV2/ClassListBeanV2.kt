/*
 * Class list with its total count; both fields may be null.
 */
package com.ximalaya.kidknowledge.bean.classes.classesV2

import com.ximalaya.kidknowledge.bean.BaseBean

data class ClassListBeanV2(
    var totalCount : Int?,
    var dataList : MutableList<ClassBeanV2>?
) : BaseBean()
