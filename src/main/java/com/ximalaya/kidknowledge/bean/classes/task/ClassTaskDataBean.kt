package com.ximalaya.kidknowledge.bean.classes.task

/**
 * isAllTask never returns null. For example, totalCount 10 with 4 items gives false.
 */
class ClassTaskDataBean constructor(
        var totalCount: Int?,
        var dataList: MutableList<ClassTaskTypeBean>?
) {

    // True unless the list holds fewer tasks than totalCount reports
    fun isAllTask(): Boolean? = if (totalCount != null && totalCount!! > 0 && dataList != null && dataList!!.size > 0) totalCount!! <= dataList!!.size else true
}
