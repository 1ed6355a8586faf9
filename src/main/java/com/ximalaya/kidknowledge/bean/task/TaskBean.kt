/*
 * Pairs a task type code with its optional wrapped task payload.
 */
package com.ximalaya.kidknowledge.bean.task

class TaskBean(
    var type: Int?,
    var item: TaskWrapperBean?
)
