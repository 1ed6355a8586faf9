/*
 * Drives paged loading of course records into the shared items list and reports each outcome to a
 * ViewCallback. A subclass implements loadPage and must end every request with onDataLoaded,
 * onLoadError or notifyDataLoadError, because only those clear isLoading; until then loadNextPage
 * and refresh return at once. pageOffset moves forward by pageSize before each next-page request
 * and back by pageSize on error, so a retry asks for the same offset.
 */
package com.ximalaya.kidknowledge.pages

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.ximalaya.kidknowledge.bean.record.CourseRecordEntity
import com.ximalaya.kidknowledge.utils.ApiError

abstract class BaseListViewModel @JvmOverloads constructor(
    val pageSize: Int = 10,
    var viewController: ViewCallback
) {
    /**
     * With the default pageSize of 10, refresh requests offset 0, and the next two loadNextPage
     * calls request offsets 10 and 20.
     */
    var pageOffset = 0
        private set

    @Volatile
    var isLoading = false
        protected set

    var isFinished = false
        protected set(value) {
            field = value
            if (value) {
                viewController.showLoadingMore()
            }
        }

    val items: MutableList<CourseRecordEntity> = ArrayList()

    fun loadNextPage() {
        if (isLoading || isFinished) return
        isLoading = true
        pageOffset += pageSize
        loadPage(pageOffset, pageSize)
    }

    fun refresh() {
        if (isLoading) return
        isFinished = false
        isLoading = true
        items.clear()
        pageOffset = 0
        loadPage(pageOffset, pageSize)
    }

    protected abstract fun loadPage(offset: Int, size: Int)

    protected fun onDataLoaded(courseListLoaded: List<CourseRecordEntity>) {
        isLoading = false
        // Appends, so items grows page by page. showItems receives only the new page, and the
        // empty view appears only when nothing has been loaded since the last refresh.
        items.addAll(courseListLoaded)

        if (items.isEmpty()) {
            viewController.showEmptyView()
        } else {
            viewController.showItems(courseListLoaded)
            viewController.showContent()
        }
    }

    protected fun clearItems() {
        items.clear()
    }

    protected fun showEmpty() {
        viewController.showLoading()
    }

    protected fun notifyDataLoadError(code: Int, message: String? = null) {
        onLoadError(ApiError.ErrorFactory().create(code, message))
    }

    protected fun onLoadError(error: ApiError) {
        pageOffset -= pageSize
        isLoading = false
        if (error is ApiError.NetworkError) {
            viewController.showNetworkError()
        } else {
            viewController.showError(error)
        }
    }

    interface ViewCallback {
        fun showItems(items: List<CourseRecordEntity>)
        fun showError(error: ApiError)
        fun showLoadingMore()
        fun showContent()
        fun showLoading()
        fun showEmptyView()
        fun showNetworkError()
        fun getLifecycle(): Lifecycle
        fun getLifecycleOwner(): LifecycleOwner
        fun hideLoading()
    }
}
