/*
 * Base presenter holding paging flags. start shows loading and refreshes; refresh runs fetchData
 * then onDataLoaded, and requestPage hands off to loadPage. handleResult turns a load outcome into
 * UI changes on the view.
 */
package com.ximalaya.kidknowledge.pages.discover.basekt

import android.view.View

abstract class DiscoverBasePresenter(var view: DiscoverView) : DiscoverPresenter {
    override fun start() {
        view.showLoading()
        refresh()
    }

    var isReady = true
    lateinit var model: DiscoverModel
    private var errorShown = false
    var hasMore = true

    /**
     * isReady and hasMore are reset to true before fetching. onDataLoaded is called as soon as
     * fetchData returns.
     */
    override fun refresh() {
        reset()
        fetchData()
        onDataLoaded()
    }

    override fun requestPage(lastPosition: Int, pageSize: Int) {
        loadPage(lastPosition, pageSize)
    }

    private fun reset() {
        isReady = true
        hasMore = true
    }

    abstract fun fetchData()

    abstract fun onDataLoaded()

    abstract fun loadPage(lastPosition: Int, pageSize: Int)

    abstract fun hasContent(): Boolean
    abstract fun isRequestEnabled(): Boolean

    abstract fun isLoadingMore(): Boolean

    /**
     * With content and either flag false, loading UI is cleared. Otherwise, when success is true
     * and both flags are true, it shows an error whose click hides it and calls start, and
     * errorShown records this.
     */
    fun handleResult(success: Boolean) {
        if (hasContent() && !canLoadMore()) {
            hideLoadingState()
        } else if (success && canLoadMore()) {
            view.showError(10, -1, "", View.OnClickListener {
                view.hideError()
                start()
            })
            errorShown = true
        }
    }

    private fun canLoadMore(): Boolean {
        return hasMore && isReady
    }

    private fun hideLoadingState() {
        // Hides the error only if this presenter showed it.
        if (errorShown) {
            view.hideError()
            errorShown = false
        }
        view.setRefreshing(false)
        view.hideLoading()
    }
}
