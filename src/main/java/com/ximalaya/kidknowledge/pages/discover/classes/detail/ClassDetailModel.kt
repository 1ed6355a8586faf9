/*
 * Holds the latest class detail, task page and lesson feed for ClassDetailPresenter, which assigns
 * the fields after each request and reads them back. taskTypes and getLessonItems each return a
 * freshly built list, which is empty while nothing is loaded.
 */
package com.ximalaya.kidknowledge.pages.discover.classes.detail

import com.ximalaya.kidknowledge.bean.classes.detail.ClassDetail
import com.ximalaya.kidknowledge.bean.classes.task.ClassTaskDataBean
import com.ximalaya.kidknowledge.bean.classes.task.ClassTaskTypeBean
import com.ximalaya.kidknowledge.bean.lessson.listlesson.ListLessonFeedDataBean

class ClassDetailModel {
    var detail: ClassDetail? = null
    var taskData: ClassTaskDataBean? = null
    var lessonFeed: ListLessonFeedDataBean? = null

    // always rebuilt from the loaded task data; the stored value is never read
    var taskTypes: MutableList<ClassTaskTypeBean>? = null
        get() {
            val result = mutableListOf<ClassTaskTypeBean>()
            taskData?.let {
                it.dataList?.let {
                    for (item in it) {
                        result.add(item)
                    }
                }
            }
            return result
        }

    /**
     * Null entries are dropped, e.g. a feed list of [a, null, b] yields [a, b]; the returned list
     * is new, so changing it leaves lessonFeed unchanged.
     */
    fun getLessonItems(): MutableList<Any> {
        val result = mutableListOf<Any>()
        lessonFeed?.let {
            it.dataList?.let {
                for (item in it) {
                    item?.let {
                        result.add(it)
                    }
                }
            }
        }
        return result
    }
}
