/*
 * Presents the train, subscribe and exam lists. It fetches pages through QxtRetrofitManager on the
 * RxJava io scheduler, stores them in a private TrainDataStore, and drives the attached
 * TrainDataView and ExamView on the main thread. tabType picks which stored list a fetch writes
 * and a getter reads. Callbacks read tabType when they run, not when the request was made, so a
 * tab switch while a request is in flight files the result under the new tab. Failures clear that
 * tab's stored list and show an error whose retry runs the load again. loadMore appends a page,
 * and listMode chooses which kind.
 */
package com.ximalaya.kidknowledge.pages.train

import android.util.Log
import android.view.View
import com.google.gson.JsonObject
import com.ximalaya.kidknowledge.bean.exam.Exam
import com.ximalaya.kidknowledge.bean.exam.ExamDataBean
import com.ximalaya.kidknowledge.bean.train.TrainListBean
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper
import com.ximalaya.kidknowledge.utils.BeanParser
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.LogUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import org.json.JSONObject

/**
 * itemSelectListener gets the subscribe list's totalCount after every successful refresh, whatever
 * the tab.
 */
class TrainPresenter(var itemSelectListener: TrainContract.ItemSelectListener) : TrainContract.TrainPresenter {

    companion object {
        @JvmField
        val MODE_ZERO = 0

        @JvmField
        val MODE_ONE = 1

        @JvmField
        val MODE_TWO = 2

        @JvmField
        val MODE_THREE = 3

        /**
         * These equal MODE_ONE..MODE_THREE, so a listMode set from the _ALT values still matches
         * the MODE_TWO / MODE_THREE branches in loadMore().
         */
        @JvmField
        val MODE_ONE_ALT = 1

        @JvmField
        val MODE_TWO_ALT = 2

        @JvmField
        val MODE_THREE_ALT = 3

        @JvmField
        val MODE_FIVE = 5
    }

    /**
     * Filled by attachView. While it is null, fetch results are still stored but nothing is drawn,
     * because every view call goes through ?.
     */
    var trainDataView: TrainContract.TrainDataView? = null

    var examView: TrainContract.ExamView? = null

    /**
     * 0 or 1. Values other than 1 mostly fall into the tab-0 branches, but fetchSubscribePage
     * stores only when the value is exactly 0, and currentAltItems sends them to loadTrainItems.
     */
    var tabType = 0

    /**
     * Starts at 2, so loadMore() pages the train list until updateListMode picks another tab.
     */
    var listMode = MODE_TWO_ALT
        private set

    /**
     * First argument of listTasks and listUserTasks. Nothing here increments it; further pages use
     * the held item count as the offset instead.
     */
    var page = 1

    /**
     * Used only as the second argument of the listTasks call in fetchSubscribePage.
     */
    private var subPage = 0

    /**
     * Starts no request. The new values take effect on the next refresh or reload.
     */
    fun setPageAndSubPage(page: Int, subPage: Int) {
        this.page = page
        this.subPage = subPage
    }

    /**
     * Tab 0 gives 2, so loadMore pages the subscribe list. Any other tab, for example 1 or 4,
     * gives 3, so loadMore pages the exam list.
     */
    fun updateListMode(tabIndex: Int) {
        listMode = if (tabIndex == 0) {
            MODE_TWO_ALT
        } else {
            MODE_THREE_ALT
        }
    }

    /**
     * Hides any earlier error and shows the spinner before fetching. Both callbacks of
     * fetchSubscribePage hide it again.
     */
    override fun loadTrainList() {
        trainDataView?.hideError()
        trainDataView?.showLoading()
        refresh()
    }

    /**
     * Same pattern as loadTrainList. Both callbacks of fetchExamPage hide the spinner.
     */
    override fun loadExamList() {
        examView?.hideError()
        examView?.showLoading()
        requestExamPage()
    }

    /**
     * Sets each item's type in place and returns the same bean. Null data or a null list leaves it
     * untouched.
     */
    private fun tagBeanType(bean: TrainListBean, tabIndex: Int): TrainListBean {
        bean.data?.dataList?.forEach {
            it.type = tabIndex
        }
        return bean
    }

    override fun refresh() {
        fetchSubscribePage()
    }

    override fun requestExamPage() {
        fetchExamPage()
    }

    override fun refreshExam(examId: Long?) {
        // Does nothing on tab 1 or when examId is null. The request runs on io and its result
        // arrives on the main thread.
        if (tabType == 0 && examId != null) {
            // Errors go to ErrorIgnoreConsumer, so on failure the view gets neither notifyListChanged nor
            // removeExam.
            Exam.requestExam(examId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(Consumer<Exam> {
                    val status = it.userExamStatus
                    // Status 3 or 5: keep the exam item updated and go on; otherwise drop it and remove the exam
                    if (status == 3 || status == 5) {
                        val userExamId = it.userExamId
                        // If userExamId is null the stored item is left as is, but notifyListChanged still
                        // runs.
                        if (status != null && userExamId != null) {
                            dataStore.updateExamItem(examId, status, userExamId)
                        }
                        examView?.notifyListChanged()
                    } else {
                        dataStore.removeExamItem(examId)
                        examView?.removeExam(examId)
                    }
                }, ErrorIgnoreConsumer)
        }
    }

    private fun fetchExamPage() {
        // Always asks for the first 10 exams (offset 0) and replaces the tab's stored exam list
        // rather than appending to it. Tab 1 writes secondExamList and any other tab writes
        // examList. Null data stores null.
        QxtRetrofitManager.instance.serverApi.listExamTasks(tabType, 0, 10)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ExamDataBean> {
                    examView?.hideLoading()
                    when (tabType) {
                        1 -> {
                            dataStore.secondExamList = it.data?.toExamList(tabType, 2)
                        }
                        else -> {
                            dataStore.examList = it.data?.toExamList(tabType, 2)
                        }
                    }
                    // Comes after the store is written, so the view reads the new list.
                    examView?.onStart()
                    examView?.setLoadingState(false)
                }, Consumer<Throwable> {
                    // Clearing first means the view and the getters see no stale exams behind the
                    // error.
                    dataStore.clearExamList(tabType)
                    examView?.hideLoading()
                    // The retry hides the error and calls loadExamList, which shows the spinner
                    // again before requesting.
                    examView?.showError(10, -1, null, View.OnClickListener {
                        examView?.hideError()
                        loadExamList()
                    })
                    examView?.setLoadingState(false)
                })
    }

    private fun fetchSubscribePage() {
        // Offset 0, so this always fetches the first page and replaces the list rather than
        // appending. The Gson JsonObject is re-parsed as an org.json JSONObject to read ret. A
        // missing ret gives -1, which takes the error branch. Because of the ?. chain, a null from
        // listTasks means nothing is subscribed and the spinner stays up.
        QxtRetrofitManager.instance.serverApi.listTasks(page, subPage, 0, 0, 0, 10)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                ?.subscribe(Consumer<JsonObject> {
                    val json = JSONObject(it.toString())
                    val ret = json.optInt("ret", -1)
                    if (ret == 0) {
                        val subscribeList = BeanParser.parseSubscribeList(json)
                        // Runs before any view update, even on tabs whose list is not stored.
                        itemSelectListener.onSelected(subscribeList.totalCount)
                        trainDataView?.hideLoading()
                        // Only tab 0 stores the parsed list. Tab 1 and other tabs just signal
                        // completion, so the view redraws from whatever the store already held.
                        when (tabType) {
                            1 -> {
                                trainDataView?.onLoadComplete()
                            }
                            0 -> {
                                dataStore.subscribeList = subscribeList
                                trainDataView?.onLoadComplete()
                            }
                            else -> {
                                trainDataView?.onLoadComplete()
                            }
                        }
                        trainDataView?.setLoadingState(false)
                    } else {
                        // A nonzero ret is handled exactly like a network failure.
                        dataStore.clearTrainList(tabType)
                        trainDataView?.hideLoading()
                        trainDataView?.showError(10, -1, null, View.OnClickListener {
                            trainDataView?.hideError()
                            loadTrainList()
                        })
                        trainDataView?.setLoadingState(false)
                    }
                }, Consumer<Throwable> {
                    dataStore.clearTrainList(tabType)
                    trainDataView?.hideLoading()
                    trainDataView?.showError(10, -1, null, View.OnClickListener {
                        trainDataView?.hideError()
                        loadTrainList()
                    })
                    trainDataView?.setLoadingState(false)
                    it.printStackTrace()
                    if (it is CachedExceptionWrapper && it.isCacheSuccess) {
                    }
                })
    }

    private fun fetchTrainPage() {
        // Replaces the whole stored list. Tab 1 goes to secondaryTrainList; tab 0 and every other
        // value go to primaryTrainList. Every item is tagged with tabType first.
        QxtRetrofitManager.instance.serverApi.listUserTasks(page, tabType, 0, 0, 0, 10)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<TrainListBean> {
                    trainDataView?.hideLoading()
                    when (tabType) {
                        1 -> {
                            dataStore.secondaryTrainList = tagBeanType(it, tabType)
                            trainDataView?.onLoadComplete()
                        }
                        0 -> {
                            dataStore.primaryTrainList = tagBeanType(it, tabType)
                            trainDataView?.onLoadComplete()
                        }
                        else -> {
                            dataStore.primaryTrainList = tagBeanType(it, tabType)
                            trainDataView?.onLoadComplete()
                        }
                    }
                    trainDataView?.setLoadingState(false)
                }, Consumer<Throwable> {
                    dataStore.clearTrainList(tabType)
                    trainDataView?.hideLoading()
                    trainDataView?.showError(10, -1, null, View.OnClickListener {
                        trainDataView?.hideError()
                        loadTrainList()
                    })
                    trainDataView?.setLoadingState(false)
                })
    }

    private fun fetchTrainListPage() {
        // Loads more of the subscribe list. The offset is the number of items already held, so
        // with 20 items the request asks for 10 starting at 20, and appendSubscribeList adds them.
        // A failed page clears the items already loaded as well, and its retry starts again from
        // loadTrainList.
        QxtRetrofitManager.instance.serverApi.listTasks(page, tabType, 0, 0, dataStore.getItemCount(tabType), 10)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                ?.subscribe(Consumer<JsonObject> {
                    val json = JSONObject(it.toString())
                    val ret = json.optInt("ret", -1)
                    if (ret == 0) {
                        val subscribeList = BeanParser.parseSubscribeList(json)
                        trainDataView?.hideLoading()
                        dataStore.appendSubscribeList(subscribeList, tabType)
                        trainDataView?.onLoadComplete()
                        trainDataView?.setLoadingState(false)
                    } else {
                        dataStore.clearTrainList(tabType)
                        trainDataView?.hideLoading()
                        trainDataView?.showError(10, -1, null, View.OnClickListener {
                            trainDataView?.hideError()
                            loadTrainList()
                        })
                        trainDataView?.setLoadingState(false)
                    }
                }, Consumer<Throwable> {
                    dataStore.clearTrainList(tabType)
                    trainDataView?.hideLoading()
                    trainDataView?.showError(10, -1, null, View.OnClickListener {
                        trainDataView?.hideError()
                        loadTrainList()
                    })
                    trainDataView?.setLoadingState(false)
                })
    }

    /**
     * The size of the tab's exam list, or 0 when it is null, used as the next offset. With 10
     * exams held, the next request starts at 10.
     */
    private fun countItems(): Int {
        val list = when (tabType) {
            1 -> dataStore.secondExamList
            else -> dataStore.examList
        }
        return list?.list?.size ?: 0
    }

    /**
     * Appends the next 10 exams after countItems(). Unlike fetchExamPage, a failure keeps the
     * loaded exams and only calls onRetry and logs the error.
     */
    private fun fetchExamMorePage() {
        QxtRetrofitManager.instance.serverApi.listExamTasks(tabType, countItems(), 10)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ExamDataBean> {
                    dataStore.appendExamList(it, tabType)
                    examView?.onSubmit()
                }, Consumer<Throwable> {
                    examView?.onRetry()
                    LogUtils.error(this::class.java.simpleName, Log.getStackTraceString(it))
                })
    }

    private fun fetchTrainTitles() {
        QxtRetrofitManager.instance.serverApi.listUserTasks(1, tabType, 0, 0, dataStore.getItemCount(tabType), 10)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<TrainListBean> {
                    // What is passed to showTrainData is the stored list for the tab, not the bean
                    // in this callback.
                    val bean = when (tabType) {
                        1 -> dataStore.secondaryTrainList
                        else -> dataStore.primaryTrainList
                    }
                    trainDataView?.showTrainData(bean?.data)
                }, Consumer<Throwable> {
                    LogUtils.error(this::class.java.simpleName, Log.getStackTraceString(it))
                })
    }

    /**
     * listMode 2 calls fetchTrainListPage and listMode 3 calls fetchExamMorePage. Values 0, 1 and
     * 5 fall through and do nothing.
     */
    override fun loadMore() {
        when (listMode) {
            MODE_TWO -> {
                fetchTrainListPage()
            }
            MODE_THREE -> {
                fetchExamMorePage()
            }
        }
    }

    /**
     * tabType must be set before both loads, because their callbacks read it to decide where
     * results go. The two requests run at the same time.
     */
    override fun switchToSecondaryTab() {
        tabType = 1
        loadTrainList()
        loadExamList()
    }

    override fun restorePrimaryTab() {
        // Back to tab 0 with no request: the views are redrawn from the stored primary lists. Null
        // or empty gives onEmpty / showNoExams.
        tabType = 0
        val bean = dataStore.primaryTrainList
        val dataList = bean?.data?.dataList
        if (dataList == null || dataList.isEmpty()) {
            trainDataView?.onEmpty()
        } else {
            trainDataView?.hideError()
            trainDataView?.onLoadComplete()
        }

        // Checks only examList, the tab-0 exam store.
        val items = dataStore.examList?.list
        if (items != null && items.isNotEmpty()) {
            examView?.hideError()
            examView?.onStart()
        } else {
            examView?.showNoExams()
        }
    }

    /**
     * Tab 1 reads the secondary train items. Every other tab reads the subscribe items filled by
     * fetchSubscribePage.
     */
    fun currentItems(): List<Any> {
        return when (tabType) {
            1 -> dataStore.loadSecondaryTrainItems()
            else -> dataStore.loadSubscribeItems()
        }
    }

    /**
     * Three-way mapping: 0 gives the exams, 1 the second exams, and any other value the train
     * items.
     */
    fun currentAltItems(): List<Any> {
        return when (tabType) {
            0 -> dataStore.loadExamItems()
            1 -> dataStore.loadSecondExamItems()
            else -> dataStore.loadTrainItems()
        }
    }

    /**
     * A null list counts as valid, so this returns true before any exam page has loaded.
     */
    fun hasValidExamList(): Boolean {
        val list = when (tabType) {
            1 -> dataStore.secondExamList
            else -> dataStore.examList
        }
        return list?.isValid() ?: true
    }

    fun isAllTrain(): Boolean {
        return when (tabType) {
            1 -> {
                dataStore.secondaryTrainList?.isAllTrain() ?: true
            }
            else -> {
                // For example, 20 loaded of a totalCount of 25 gives false, so hasMore() is true.
                // A null subscribe list gives true, meaning there is nothing more to load.
                dataStore.subscribeList?.let { (it.dataList?.size ?: 0) >= it.totalCount } ?: true
            }
        }
    }

    /** 0: the study tasks, 1: the history tasks (TaskActivity's back button returns from 1 to 0). */
    private var taskMode = 0

    /**
     * The list page attaches itself on every pager getItem: a TrainDataView gets the train lists,
     * an ExamView the exam lists.
     */
    fun attachView(view: Any) {
        // The two checks are independent, so a view implementing both interfaces fills both slots.
        // A later attach replaces the earlier view.
        if (view is TrainContract.TrainDataView) trainDataView = view
        if (view is TrainContract.ExamView) examView = view
    }

    /** The task status (the state chosen in the drop-down) and the page type the lists load. */
    fun setFilter(taskStatus: Int, pageType: Int) {
        // taskStatus goes into page and pageType into subPage, the first two arguments of
        // fetchSubscribePage's request. No load starts; call reload() afterwards.
        setPageAndSubPage(taskStatus, pageType)
    }

    fun reload() = loadTrainList()

    /**
     * taskMode and tabType are set before the load so its callbacks file results under tab 0.
     */
    fun loadStudyTasks() {
        taskMode = 0
        tabType = 0
        loadTrainList()
    }

    /**
     * On tab 1 a successful refresh does not store the parsed subscribe list, so getTrainList
     * returns the secondary train items already in the store.
     */
    fun loadHistoryTasks() {
        taskMode = 1
        tabType = 1
        loadTrainList()
    }

    fun getTaskMode(): Int = taskMode

    /**
     * Returns the same value as getTaskMode().
     */
    fun mode(): Int = taskMode

    fun pageType(): Int = tabType

    fun taskItems(): List<Any> = currentItems()

    /**
     * True while fewer items are loaded than totalCount, per isAllTrain.
     */
    fun hasMore(): Boolean = !isAllTrain()

    /** 0: the current exams, 1: the exam history. */
    fun getExamType(): Int = tabType

    /**
     * toMutableList builds a new list on each call, so callers can edit the result without
     * touching the store.
     */
    fun getExamList(): MutableList<Any> = currentAltItems().toMutableList()

    fun isExamFinished(): Boolean = hasValidExamList()

    fun getTrainList(): MutableList<Any> = currentItems().toMutableList()

    /**
     * Owned only by this presenter, so each new presenter starts with an empty store. It is
     * initialized during construction, before any method can run.
     */
    private var dataStore: TrainDataStore = TrainDataStore()
}
