/*
 * Holds the loaded task list, or null until a load succeeds.
 */
package com.ximalaya.kidknowledge.pages.train.study

import com.ximalaya.kidknowledge.bean.task.TaskListBaseBean

class StudyTrainDataHolder {

    var taskList: TaskListBaseBean? = null

}
