/*
 * Loads pages of course records for a list screen built on BaseListViewModel, picking one of three
 * server endpoints from mode and subMode. loadPage is the entry point: mode 0 calls
 * listPartyBuildingCourses inline, otherwise subMode 1 goes to loadRemotePage and any other value
 * to loadCachedPage, both of which pass mode to the server. Every path runs the request on the IO
 * scheduler and handles results on the main thread. Each path parses data.dataList into
 * CourseRecordEntity objects and reports through the base class's isFinished, clearItems,
 * onDataLoaded and onLoadError. mode and subMode are read on each call, so they must be set before
 * a page is requested.
 */
package com.ximalaya.kidknowledge.pages.discover.party

import com.google.gson.JsonObject
import com.ximalaya.kidknowledge.bean.record.CourseRecordEntity
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper
import com.ximalaya.kidknowledge.network.cache.wrapper.ResponseWrapper
import com.ximalaya.kidknowledge.pages.BaseListViewModel
import com.ximalaya.kidknowledge.utils.ApiError
import com.ximalaya.kidknowledge.utils.json.JsonHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.net.ConnectException
import java.net.UnknownHostException

class CourseRecordPresenter(viewController: BaseListViewModel.ViewCallback) : BaseListViewModel(viewController = viewController) {

    /**
     * Selects the endpoint: 0 uses listPartyBuildingCourses, and any other value is passed as the
     * first argument to listCourses or listAllCourses.
     */
    var mode: Int = 0

    /**
     * Has the same effect as assigning mode directly; the new value applies from the next loadPage
     * call.
     */
    fun setModeAlt(mode: Int) {
        this.mode = mode
    }

    // mode = 0 时请求课程记录接口，否则由 subMode 决定使用哪个接口。
    var subMode: Int = 0

    /**
     * offset and size go to the server unchanged. Offset 0 marks a first page or refresh, and only
     * that case clears the list before new items are added.
     */
    override fun loadPage(offset: Int, size: Int) {
        val params = mapOf("offset" to offset, "size" to size)
        if (mode == 0) {
            // The request runs on Schedulers.io. observeOn with delayError true delivers results
            // on the main thread and lets values already emitted reach the consumer before an
            // error does.
            QxtRetrofitManager.getInstance().getServerApi().listPartyBuildingCourses(offset, size)
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : Consumer<ResponseWrapper<JsonObject>> {
                        override fun accept(data: ResponseWrapper<JsonObject>) {
                            // A cached response is used only for the first page. With offset 20,
                            // for example, a cached page is dropped and only the network result is
                            // applied, so later pages never append cached records.
                            if (data.isCache) {
                                // 忽略缓存数据
                                if (offset > 0) {
                                    return
                                }
                            }

                            // A missing response or a null body is reported as InternalError, not
                            // ServerError.
                            val item = data.response?.body()
                            if (item == null) {
                                onLoadError(ApiError.InternalError())
                                return
                            }
                            // A missing "data" or "dataList" key, or a non-object element, throws
                            // here and becomes ServerError. isFinished is set before mapping, so it
                            // is already updated when a later element fails to parse.
                            val records: List<CourseRecordEntity>? = try {
                                val dataList = item.get("data").asJsonObject["dataList"].asJsonArray
                                // This compares against the base class's pageSize, not the size
                                // argument. With pageSize 20, a page of 15 records sets isFinished
                                // to true, while a full page of 20 leaves it false.
                                isFinished = dataList.size() < pageSize
                                dataList.map { JsonHelper.getGson().fromJson(it.asJsonObject, CourseRecordEntity::class.java) }
                            } catch (e: Exception) {
                                null
                            }
                            if (records == null) {
                                onLoadError(ApiError.ServerError())
                                return
                            }
                            // Because the list is cleared at offset 0, a cached first page
                            // followed by the network first page is replaced rather than shown
                            // twice.
                            if (offset == 0) {
                                clearItems()
                            }
                            onDataLoaded(records)
                            if (offset > 0) {
                                showEmpty()
                            }
                        }

                    }, object : Consumer<Throwable> {
                        override fun accept(t: Throwable?) {
                            // A CachedExceptionWrapper with isCacheSuccess only hides the loading
                            // indicator. Nothing is cleared and no error is reported, so items
                            // already delivered stay in the list.
                            if (t is CachedExceptionWrapper && t.isCacheSuccess) {
                                viewController.hideLoading()
                                return
                            }
                            // Only UnknownHostException and ConnectException map to NetworkError.
                            // Any other throwable, including a socket timeout or a null t, becomes
                            // InternalError.
                            val error = when (t) {
                                is UnknownHostException,
                                is ConnectException -> ApiError.NetworkError()
                                else -> ApiError.InternalError()
                            }
                            onLoadError(error)
                        }

                    })

        } else if (subMode == 1) {
            loadRemotePage(offset, size)
        } else {
            loadCachedPage(offset, size)
        }
    }

    /**
     * This follows the same flow as the mode 0 branch of loadPage but calls listCourses with mode
     * as its first argument. Cache handling and error mapping are the same.
     */
    fun loadCachedPage(offset: Int, size: Int) {
        QxtRetrofitManager.getInstance().getServerApi().listCourses(mode, offset, size)
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribeOn(Schedulers.io())
                .subscribe(object : Consumer<ResponseWrapper<JsonObject>> {
                    override fun accept(data: ResponseWrapper<JsonObject>) {
                        if (data.isCache) {
                            // 忽略缓存数据
                            if (offset > 0) {
                                return
                            }
                        }

                        val item = data.response?.body()
                        if (item == null) {
                            onLoadError(ApiError.InternalError())
                            return
                        }
                        // Parsing follows the same rules as in loadPage: any mismatch in structure
                        // yields ServerError, and isFinished may already have been updated when
                        // that happens.
                        val records: List<CourseRecordEntity>? = try {
                            val dataList = item.get("data").asJsonObject["dataList"].asJsonArray
                            isFinished = dataList.size() < pageSize
                            dataList.map { JsonHelper.getGson().fromJson(it.asJsonObject, CourseRecordEntity::class.java) }
                        } catch (e: Exception) {
                            null
                        }
                        if (records == null) {
                            onLoadError(ApiError.ServerError())
                            return
                        }
                        if (offset == 0) {
                            clearItems()
                        }
                        onDataLoaded(records)
                        if (offset > 0) {
                            showEmpty()
                        }
                    }

                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable?) {
                        if (t is CachedExceptionWrapper && t.isCacheSuccess) {
                            viewController.hideLoading()
                            return
                        }
                        val error = when (t) {
                            is UnknownHostException,
                            is ConnectException -> ApiError.NetworkError()
                            else -> ApiError.InternalError()
                        }
                        onLoadError(error)
                    }

                })
    }


    /**
     * Calls listAllCourses with mode and uses lambdas instead of Consumer objects.
     * return@subscribe leaves the current lambda in the same way that return leaves accept in the
     * other two paths.
     */
    fun loadRemotePage(offset: Int, size: Int) {
        QxtRetrofitManager.getInstance()
                .getServerApi()
                .listAllCourses(mode, offset, size)
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribeOn(Schedulers.io())
                .subscribe({ data ->
                    if (data.isCache) {
                        // 忽略缓存数据
                        if (offset > 0) {
                            return@subscribe
                        }
                    }

                    val item = data.response?.body()
                    if (item == null) {
                        onLoadError(ApiError.InternalError())
                        return@subscribe
                    }
                    val records: List<CourseRecordEntity>? = try {
                        val dataList = item.get("data").asJsonObject["dataList"].asJsonArray
                        // With pageSize 20, a page of 15 records sets isFinished to true here as
                        // well.
                        isFinished = dataList.size() < pageSize
                        dataList.map { JsonHelper.getGson().fromJson(it.asJsonObject, CourseRecordEntity::class.java) }
                    } catch (e: Exception) {
                        null
                    }
                    if (records == null) {
                        onLoadError(ApiError.ServerError())
                        return@subscribe
                    }
                    if (offset == 0) {
                        clearItems()
                    }
                    onDataLoaded(records)
                    if (offset > 0) {
                        showEmpty()
                    }

                }, { throwable ->
                    if (throwable is CachedExceptionWrapper && throwable.isCacheSuccess) {
                        viewController.hideLoading()
                        return@subscribe
                    }
                    val error = when (throwable) {
                        is UnknownHostException,
                        is ConnectException -> ApiError.NetworkError()
                        else -> ApiError.InternalError()
                    }
                    onLoadError(error)
                })
    }
}
