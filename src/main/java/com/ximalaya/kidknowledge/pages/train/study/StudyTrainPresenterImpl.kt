/*
 * Loads the task list from the server, keeps it in a StudyTrainDataHolder, and exposes it to the
 * view as a converted list and a total count. The view calls loadData or refresh, is notified
 * through onDataLoaded, and then reads trainExamList and totalCount. Before any data arrives,
 * these return an empty list and 0.
 */
package com.ximalaya.kidknowledge.pages.train.study

import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.ximalaya.kidknowledge.bean.task.TaskListBaseBean
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper
import com.ximalaya.kidknowledge.network.cache.wrapper.TypeWrapper
import io.reactivex.android.schedulers.AndroidSchedulers

class StudyTrainPresenterImpl(var view: StudyTrainContract.StudyTrainView) :
    StudyTrainContract.StudyTrainPresenter {

    private val data = StudyTrainDataHolder()

    override fun loadData() {
        QxtRetrofitManager.instance.serverApi
            .listTasksWithContents(1, 3, 0, 3)
            .compose(
                AndroidLifecycle.createLifecycleProvider(
                    view.lifecycleProvider
                ).bindToLifecycle<TypeWrapper<TaskListBaseBean>>()
            )
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread(), true)
            .subscribe({ wrapper: TypeWrapper<TaskListBaseBean> ->
                data.taskList = wrapper.typedValue
                // Copies each list entry's type onto its item, so code that holds only the item
                // can tell its kind.
                data.taskList?.data?.dataList?.forEach {
                    it.item?.type = it.type
                }
                view.onDataLoaded()
            }, { e: Throwable ->
                if (e is CachedExceptionWrapper && e.isCacheSuccess) {
                    // A cached-exception wrapper marked cache-success returns without notifying;
                    // any other error still calls onDataLoaded with whatever data is already held.
                    return@subscribe
                }
                view.onDataLoaded()
            })
    }

    override fun refresh() {
        loadData()
    }

    override val trainExamList: MutableList<Any?>
        get() {
            data.taskList?.data?.toTrainExamList()?.let {
                return it.toMutableList<Any?>()
            } ?: return mutableListOf()
        }

    override val totalCount: Int
        get() {
            data.taskList?.data?.totalCount?.let {
                return it
            } ?: return 0
        }
}
