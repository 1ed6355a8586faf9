/*
 * Callbacks a presenter uses to drive loading, the refresh indicator, toasts and error screens.
 */
package com.ximalaya.kidknowledge.pages.discover.basekt

import android.view.View

interface DiscoverView {
    fun showLoading()

    fun hideLoading()

    fun setRefreshing(refreshing: Boolean)

    fun isRefreshing(): Boolean

    fun showToast()

    fun showError(status: Int, resId: Int, title: String?, click: View.OnClickListener?)

    fun hideError()
}
