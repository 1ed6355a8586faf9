package com.ximalaya.kidknowledge.bean.module

/**
 * 新任务提示
 */
class NewTaskNotificationBean(
    // 任务数
    var taskCount: Int

)
