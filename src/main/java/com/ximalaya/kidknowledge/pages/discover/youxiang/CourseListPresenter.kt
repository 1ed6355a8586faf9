/*
 * Loads one page of enjoy-course records and feeds the result into the paging hooks inherited from
 * BaseListViewModel. loadPage fetches on the IO scheduler and handles results on the main thread.
 * It parses data.dataList into CourseRecordEntity objects, then clears, appends or reports an
 * error. Cached replies for later pages are dropped.
 */
package com.ximalaya.kidknowledge.pages.discover.youxiang

import com.google.gson.JsonObject
import com.ximalaya.kidknowledge.bean.record.CourseRecordEntity
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper
import com.ximalaya.kidknowledge.network.cache.wrapper.ResponseWrapper
import com.ximalaya.kidknowledge.pages.BaseListViewModel
import com.ximalaya.kidknowledge.utils.ApiError
import com.ximalaya.kidknowledge.utils.JsonUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.net.ConnectException
import java.net.UnknownHostException

class CourseListPresenter(viewController: BaseListViewModel.ViewCallback) : BaseListViewModel(
    viewController = viewController) {
    override fun loadPage(offset: Int, size: Int) {
        val params = mapOf("offset" to offset, "size" to size)
        // delayError is true, so an error is delivered only after any items already emitted, such
        // as a cached response, have been handled.
        QxtRetrofitManager.getInstance().getServerApi().listEnjoyCourses(offset,
            size).observeOn(AndroidSchedulers.mainThread(), true).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(
            Consumer<ResponseWrapper<JsonObject>> { wrapper ->
                // 非首页的数据来自缓存时不处理
                if (wrapper.isCache && offset > 0) {
                    return@Consumer
                }
                wrapper.response?.body()?.let {
                    // A missing field or a wrong JSON type throws here, and the catch turns it
                    // into null, so the page is reported as a ServerError.
                    val dataList = try {
                        val data = it.get("data").asJsonObject
                        val dataList = data.get("dataList").asJsonArray
                        // With pageSize 20, a page of 12 items sets isFinished, while a full page
                        // of 20 leaves it false; the check uses pageSize, not the size argument.
                        isFinished = dataList.size() < pageSize
                        dataList.map { item ->
                            JsonUtils.JsonHelper.gson.fromJson(
                                item.asJsonObject,
                                CourseRecordEntity::class.java)
                        }
                    } catch (e: Exception) {
                        null
                    }

                    if (dataList == null) {
                        onLoadError(ApiError.ServerError());
                        return@Consumer
                    }

                    // The first page replaces the existing items, and later pages are appended to
                    // them.
                    if (offset == 0) {
                        clearItems()
                    }
                    onDataLoaded(dataList)
                    if (offset > 0) {
                        showEmpty()
                    }
                } ?: onLoadError(ApiError.InternalError())
            }) { throwable ->
            if (throwable is CachedExceptionWrapper && throwable.isCacheSuccess) {
                viewController.hideLoading()
            } else {
                // Unknown-host and connection failures map to NetworkError, and every other
                // throwable maps to InternalError.
                onLoadError(
                    if (throwable is UnknownHostException ||
                        throwable is ConnectException) {
                        ApiError.NetworkError()
                    } else {
                        ApiError.InternalError()
                    })
            }
        }
    }
}
