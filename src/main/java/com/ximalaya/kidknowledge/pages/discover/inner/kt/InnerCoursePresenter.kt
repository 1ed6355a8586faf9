/*
 * Drives an inner-course list screen by sharing one InnerCourseData model between two requests:
 * fetchData stores the course categories and onDataLoaded stores the first page of corporate
 * courses, passing each outcome to the base handleResult. loadPage sends later pages straight to
 * the view without storing them. The callbacks set the isReady and hasMore flags, which
 * isRequestEnabled and isLoadingMore combine with the stored categories. Every request is
 * subscribed on the io scheduler and delivered on the main thread.
 */
package com.ximalaya.kidknowledge.pages.discover.inner.kt

import android.view.View
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.bean.BaseBean
import com.ximalaya.kidknowledge.bean.category.InnerCourseCategoriesBean
import com.ximalaya.kidknowledge.bean.course.listcourses.ListCourseBean
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper
import com.ximalaya.kidknowledge.network.cache.wrapper.TypeWrapper
import com.ximalaya.kidknowledge.pages.discover.basekt.DiscoverBasePresenter
import com.ximalaya.kidknowledge.service.account.Account
import com.ximalaya.ting.android.kidknowledge.account.service.AccountService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Every type check below falls back to null or false, but init always installs an
 * InnerCourseData.
 */
class InnerCoursePresenter(var courseView: CourseListView) : DiscoverBasePresenter(courseView) {
    init {
        model = InnerCourseData()
    }

    /**
     * Shows cached data only for page 0. A cached emission for page 1 or later yields
     * showCourses(null), so cached data never appears past the first page.
     */
    override fun loadPage(page: Int, pageSize: Int) {
        val observable = requestCourses(page, pageSize)
        // subscribeOn moves the request to io wherever it sits in the chain, and observeOn with
        // delayError true emits queued items before an error. The safe calls do nothing if
        // requestCourses returns null.
        observable?.observeOn(AndroidSchedulers.mainThread(), true)?.subscribeOn(Schedulers.io())?.subscribe(
            { typeWrapper: TypeWrapper<ListCourseBean> ->
                if (typeWrapper.isCache && page > 0) {
                    courseView.showCourses(null)
                } else {
                    val typedValue = typeWrapper.typedValue
                    if (typedValue != null) {
                        courseView.showCourses(typedValue.data)
                    } else {
                        courseView.showCourses(null)
                    }
                }
            }
        ) { e: Throwable ->
            if (e is CachedExceptionWrapper && e.isCacheSuccess) {
                // A CachedExceptionWrapper with isCacheSuccess only gets a toast and leaves the
                // list as it is. Any other error clears it with showCourses(null).
                courseView.showToast()
            } else {
                courseView.showCourses(null)
            }
        }

    }

    /**
     * Example: a successful fetch clears isReady, so isRequestEnabled returns true if categories
     * came back. A failure that is not from the cache stores InnerCourseCategoriesBean(null) and
     * sets isReady, so categoryData is non-null but isRequestEnabled returns false.
     */
    override fun fetchData() {
        QxtRetrofitManager.getInstance().serverApi.listInnerCourseCategories()
            ?.observeOn(AndroidSchedulers.mainThread(), true)
            ?.subscribeOn(Schedulers.io())
            ?.subscribe(
                { typeWrapper: TypeWrapper<InnerCourseCategoriesBean> ->
                    isReady = false
                    // If typedValue is null, categoryData becomes null, and isRequestEnabled,
                    // isLoadingMore and hasContent all return false.
                    val typedValue = typeWrapper.typedValue
                    if (model is InnerCourseData) {
                        (model as InnerCourseData).categoryData = typedValue
                    }
                    handleResult(false)
                }
            ) { t: Throwable ->
                t.printStackTrace()
                // The cache-success branch changes neither isReady nor the model, and it skips
                // handleResult.
                if (t is CachedExceptionWrapper && t.isCacheSuccess) {
                    courseView.showToast()
                } else {
                    isReady = true
                    if (model is InnerCourseData) {
                        (model as InnerCourseData).categoryData = InnerCourseCategoriesBean(null)
                    }
                    handleResult(true)
                }
            }
    }

    /**
     * Requests page 0 with 10 items. The refresh spinner stops only on a successful emission.
     */
    override fun onDataLoaded() {
        val observable = requestCourses(0, 10)
        observable?.observeOn(AndroidSchedulers.mainThread(), true)?.subscribeOn(Schedulers.io())?.subscribe(
            { typeWrapper: TypeWrapper<ListCourseBean> ->
                hasMore = false
                courseView.setRefreshing(false)
                val typedValue = typeWrapper.typedValue
                if (typedValue == null) {
                    // A null result from the network shows a retry error view. A null result from
                    // the cache is ignored and leaves the model and handleResult untouched.
                    if (!typeWrapper.isCache) {
                        courseView.showError(10, -1, "", object : View.OnClickListener {
                            override fun onClick(v: View) {
                                courseView.hideError()
                                start()
                            }
                        })
                    }
                } else {
                    if (model is InnerCourseData) {
                        (model as InnerCourseData).courseList = typedValue
                    }
                    handleResult(false)
                }
            }
        ) { t: Throwable ->
            if (t is CachedExceptionWrapper && t.isCacheSuccess) {
                courseView.showToast()
            } else {
                // After this failure hasContent is still true when categories exist, because
                // courseList is an empty ListCourseBean. isLoadingMore returns false because
                // hasMore is set.
                hasMore = true
                if (model is InnerCourseData) {
                    (model as InnerCourseData).courseList = ListCourseBean()
                }
                handleResult(true)
            }
        }
    }

    /**
     * True only when categories are stored and the last fetchData did not fail outside the cache
     * branch.
     */
    override fun isRequestEnabled(): Boolean {
        return if (model is InnerCourseData) {
            (model as InnerCourseData).categoryData != null && !isReady
        } else false
    }

    override fun isLoadingMore(): Boolean {
        return if (model is InnerCourseData) {
            (model as InnerCourseData).categoryData != null && !hasMore
        } else false
    }

    override fun hasContent(): Boolean {
        return if (model is InnerCourseData) {
            (model as InnerCourseData).categoryData != null && (model as InnerCourseData).courseList != null
        } else false
    }

    /**
     * firstItem is the stored course list and lastItem is the stored category bean. Each holds
     * whatever its callback last wrote.
     */
    override val firstItem: BaseBean?
        get() = if (model is InnerCourseData) {
            (model as InnerCourseData).courseList
        } else null

    override val lastItem: BaseBean?
        get() = if (model is InnerCourseData) {
            (model as InnerCourseData).categoryData
        } else null

    /**
     * Builds the request but does not subscribe to it. The fixed -1 and 1 arguments are sent
     * unchanged for every page.
     */
    private fun requestCourses(page: Int, pageSize: Int): Observable<TypeWrapper<ListCourseBean>>? {
        return QxtRetrofitManager.getInstance().serverApi
            .listCorpCourses(getEnterpriseId(),
                -1,
                1,
                page,
                pageSize)
    }

    /**
     * Returns -1 when no user is logged in, and that value is then sent in place of a real
     * enterprise id.
     */
    private fun getEnterpriseId(): Long {
        val accountService = MainApplication.getInstance().getService<Any>("account") as AccountService<*>?

        // 是否能够获取内部课
        return if (accountService!!.isLoggedIn)
            (accountService.account as Account).userInfo.enterpriseId
        else
            -1
    }
}
