/*
 * Loads one page of free courses for a category from the server and feeds the parsed records into
 * the shared list view model. loadPage sends the request on the IO scheduler, delivers on the main
 * thread while the view's lifecycle is active, and routes results to handleResult and failures to
 * handleError. handleResult skips cached results for later pages and parses data.dataList into
 * CourseRecordEntity items. It also sets isFinished when a page is short and reports malformed
 * JSON as a server error.
 */
package com.ximalaya.kidknowledge.pages.discover.free.model

import com.google.gson.JsonObject
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.ximalaya.kidknowledge.bean.freecourse.FreeCourseCategory
import com.ximalaya.kidknowledge.bean.record.CourseRecordEntity
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper
import com.ximalaya.kidknowledge.network.cache.wrapper.TypeWrapper
import com.ximalaya.kidknowledge.pages.BaseListViewModel
import com.ximalaya.kidknowledge.utils.ApiError
import com.ximalaya.kidknowledge.utils.json.JsonHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.net.ConnectException
import java.net.UnknownHostException

class FreeCourseRecordLoader(
        val cateGory: FreeCourseCategory,
        viewController: BaseListViewModel.ViewCallback
) : BaseListViewModel(viewController = viewController) {

    override fun loadPage(page: Int, size: Int) {
        QxtRetrofitManager.getInstance().serverApi
                .listFreeCourses(page, size, cateGory.id.toInt())
                .compose(AndroidLifecycle.createLifecycleProvider(viewController.getLifecycleOwner()).bindToLifecycle<TypeWrapper<JsonObject>>())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer { t ->
                    handleResult(t, page)
                }, Consumer {
                    throwable -> handleError(throwable)
                })
    }
    private fun handleError(e: Throwable) {
        // Any CachedExceptionWrapper counts as a network error, unless its cache load succeeded.
        // In that case the loading ends and no error is shown.
        val isStopLoading = e is CachedExceptionWrapper

        if (e is CachedExceptionWrapper && e.isCacheSuccess) {
            viewController.hideLoading()
        } else {
            val apiError: ApiError
            apiError = if (e is UnknownHostException
                    || e is ConnectException || isStopLoading) {
                ApiError.NetworkError()
            } else {
                ApiError.InternalError()
            }
            onLoadError(apiError)
        }
    }
    private fun handleResult(wrapper: TypeWrapper<JsonObject>, page: Int) {
        // A cached copy is applied only to the first page; for page 1 and up, only fresh server
        // data is used, so stale cache is never appended to the list.
        if (wrapper.isCache && page > 0) {

            return
        }
        val jsonObject = wrapper.typedValue

        if (jsonObject == null) {
            onLoadError(ApiError.InternalError())
            return
        }

        // This stays null if any lookup or cast below throws, so a missing key or wrong JSON type
        // becomes a ServerError rather than a crash.
        var records: List<CourseRecordEntity>? = null
        try {

            val dataElement = jsonObject.get("data")
            val data = dataElement.asJsonObject

            val dataListElement = data.get("dataList")
            val dataList = dataListElement.asJsonArray
            // A short page means there is no more data: with pageSize 20, a dataList of 7 items
            // sets isFinished to true, while 20 items leaves it false.
            isFinished = dataList.size() < pageSize

            val list = ArrayList<CourseRecordEntity>(dataList.size())
            for (element in dataList) {
                val jsonObject = element.asJsonObject
                // Each entry in dataList wraps the record under its "item" key.
                list.add(JsonHelper.getGson().fromJson(
                        jsonObject.get("item"),
                        CourseRecordEntity::class.java
                )
                )
            }
            records = list
        } catch (e: Exception) {}

        if (records == null) {
            onLoadError(ApiError.ServerError())
            return
        }

        // The items are cleared only before page 0 is added, and the load-more end is shown only after a later
        // page is added.
        if (page == 0) clearItems()

        onDataLoaded(records)

        if (page > 0) showEmpty()
    }
}
