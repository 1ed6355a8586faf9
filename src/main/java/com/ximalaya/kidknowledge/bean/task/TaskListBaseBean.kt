/*
 * Extends BaseBean with a nullable task list as its data payload.
 */
package com.ximalaya.kidknowledge.bean.task

import com.ximalaya.kidknowledge.bean.BaseBean

class TaskListBaseBean(
    var data: TaskListBean?
) : BaseBean()
