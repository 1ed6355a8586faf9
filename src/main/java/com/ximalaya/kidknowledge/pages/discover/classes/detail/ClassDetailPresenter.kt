/*
 * Drives the class detail screen as a ViewModel. It checks classId, requests the header, task list
 * or lesson list from the server API on the IO scheduler, stores each result in a private
 * ClassDetailModel and notifies the attached view on the main thread. Views are nullable fields
 * set from outside, so results that arrive while a view is unset reach no view. Lists load in
 * pages of 10: fetchTasks and fetchLessons load the first page and replace the stored data, while
 * loadMore appends the next page to the list that contentType selects. Failures show an error
 * whose click retries the same call.
 */
package com.ximalaya.kidknowledge.pages.discover.classes.detail

import android.view.View
import androidx.lifecycle.ViewModel
import com.ximalaya.kidknowledge.bean.classes.detail.ClassDetail
import com.ximalaya.kidknowledge.bean.classes.task.ClassTaskTypeBean
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.utils.KidUtils

class ClassDetailPresenter : ViewModel(), ClassDetailContract.ClassDetailActions {
    var detailView: ClassDetailContract.ClassDetailView? = null
    var taskView: ClassDetailContract.TaskView? = null
    var lessonView: ClassDetailContract.LessonView? = null
    /**
     * Must hold a non-negative id before any fetch; null or negative makes each fetch show an
     * error instead of calling the server.
     */
    var classId: Long? = null

    // 0 selects the task list, any other value the lesson list
    var contentType: Int = TYPE_TASK
    set(value) {
        // E.g. a tab index of 1 is stored as TYPE_LESSON (2), the value loadMore switches on.
        field = if (value == 0) TYPE_TASK else TYPE_LESSON
    }

    private var model: ClassDetailModel = ClassDetailModel()

    fun getTaskTypes(): List<ClassTaskTypeBean>? {
        return model.taskTypes
    }

    fun getClassDetail(): ClassDetail? {
        return model.detail
    }

    fun getLessonItems(): MutableList<Any>? {
        return model.getLessonItems()
    }

    /**
     * With no task data yet this reports everything loaded, so no further page is asked for before
     * the first load.
     */
    fun isAllTasksLoaded(): Boolean {
        return model.taskData?.isAllTask() ?: true
    }

    /**
     * Same rule as for tasks: a null feed counts as fully loaded.
     */
    fun isAllLessonsLoaded(): Boolean {
        return if (model.lessonFeed == null) true
        else model.lessonFeed!!.isAllTask
    }

    /**
     * Shows the loading state before the request; fetchDetail hides it on both success and
     * failure.
     */
    override fun loadDetail() {
        detailView?.showLoading()
        fetchDetail()
    }

    override fun fetchDetail() {
        if (classId == null || classId!! < 0L) {
            detailView?.showError(10, -1, null, View.OnClickListener {
                detailView?.showLoading()
                loadDetail()
            })
            return
        }
        QxtRetrofitManager
                .getInstance()
                .serverApi
                .getClassDetail(classId ?: return, 1, 3, 1, 10)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({
                    detailView?.hideLoading()
                    // Stored before renderDetail so the view can read it through getClassDetail.
                    model.detail = it.data
                    detailView?.renderDetail()
                }, {
                    detailView?.hideLoading()
                    detailView?.showError(10, -1, null, View.OnClickListener {
                        detailView?.hideError()
                        loadDetail()
                    })
                })
    }

    override fun fetchTasks() {
        if (classId == null || classId!! < 0) {
            taskView?.showError(21, -1, null, View.OnClickListener {
                taskView?.hideError()
                fetchTasks()
            })
            return
        }
        taskView?.showLoading()
        QxtRetrofitManager
                .getInstance()
                .serverApi
                .listClassTasks(classId ?: return, 0, 10)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({
                    taskView?.hideLoading()
                    taskView?.setLoadingMore(false)
                    // Replaces any earlier pages, so a reload starts the list from offset 0 again;
                    // stored before onTasksLoaded so the view reads the new list.
                    model.taskData = it.data
                    taskView?.onTasksLoaded()
                }, {
                    taskView?.hideLoading()
                    taskView?.setLoadingMore(false)
                    taskView?.showError(21, -1, null, View.OnClickListener {
                        taskView?.hideError()
                        fetchTasks()
                    })
                })
    }

    override fun fetchLessons() {
        if (classId == null || classId!! < 0) {
            lessonView?.showError(21, -1, null, View.OnClickListener {
                lessonView?.hideError()
                fetchLessons()
            })
            return
        }
        lessonView?.showLoading()
        QxtRetrofitManager
                .getInstance()
                .serverApi
                .listClassContents(classId ?: return, 0, 10)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({
                    // The response is turned into a string and parsed by
                    // KidUtils.parseListLessonFeed; the result replaces the whole feed, including
                    // pages appended by loadMore.
                    val lessonFeed = KidUtils.parseListLessonFeed(it.toString())
                    model.lessonFeed = lessonFeed
                    lessonView?.hideLoading()
                    lessonView?.setLoadingMore(false)
                    lessonView?.onLessonsLoaded()
                }, {
                    lessonView?.hideLoading()
                    lessonView?.setLoadingMore(false)
                    lessonView?.showError(21, -1, null, View.OnClickListener {
                        lessonView?.hideError()
                        fetchLessons()
                    })
                })
    }

    override fun loadMore() {
        when (contentType) {
            TYPE_TASK -> {
                val api = QxtRetrofitManager
                        .getInstance()
                        .serverApi
                val classId: Long = this.classId ?: return
                // The next page starts after what is already held, e.g. 20 loaded tasks request
                // offset 20 with a limit of 10.
                val offset: Int = model.taskData?.dataList?.size ?: 0
                api.listClassTasks(classId, offset, 10)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe({
                            // A null response list appends nothing; while taskData is still null
                            // the fetched page is not kept anywhere.
                            model.taskData?.dataList?.addAll(it?.data?.dataList ?: mutableListOf())
                            taskView?.showTaskData(null)
                        }, {
                            // Only onLoadMoreFailed is called; no error view or retry listener is
                            // shown for a failed further page.
                            taskView?.onLoadMoreFailed()
                        })
            }
            TYPE_LESSON -> {
                // The offset is the number of lesson items held, so with no feed the request
                // starts from 0.
                QxtRetrofitManager
                        .getInstance()
                        .serverApi
                        .listClassContents(classId ?: return, model.lessonFeed?.dataList?.size ?: 0,10)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe({
                            val moreLesson = KidUtils.parseListLessonFeed(it.toString())
                            // Appended in place, so getLessonItems returns the grown list when the
                            // view calls it after onMoreLessonsLoaded.
                            model.lessonFeed?.dataList?.addAll(moreLesson.dataList)
                            lessonView?.onMoreLessonsLoaded()
                        }, {
                            lessonView?.onLoadMoreFailed()
                        })
            }
        }

    }


    companion object {
        const val TYPE_TASK = 1
        const val TYPE_LESSON = 2
    }
}
