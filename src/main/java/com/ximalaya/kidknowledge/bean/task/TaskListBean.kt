/*
 * Holds a page of tasks and flattens them into training and exam list items.
 */
package com.ximalaya.kidknowledge.bean.task

class TaskListBean(
    var totalCount: Int?,
    var dataList: List<TaskBean>?
) {
    /**
     * A null dataList yields an empty list, and tasks whose item is null are skipped.
     */
    fun toTrainExamList(): List<Any> {
        val result = mutableListOf<Any>()
        dataList?.forEach { item ->
            val trainOrExam = item.item?.toTrainOrExam()
            trainOrExam?.let { result.add(it) }
        }
        return result
    }
}
