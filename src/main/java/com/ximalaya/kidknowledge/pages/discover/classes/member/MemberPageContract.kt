/*
 * Defines the two sides of the member page: the presenter's refresh and fetch calls, and the view
 * callbacks the presenter drives for loading, errors and content.
 */
package com.ximalaya.kidknowledge.pages.discover.classes.member

import android.view.View

interface MemberPageContract {

    interface Presenter {

        fun refresh()

        fun fetchData()

    }

    interface View2 {

        fun showNetworkError()

        fun showMemberInfo()

        fun showClassContent()

        fun hideError()

        fun hideLoading()

        fun showError(status: Int, resId: Int, title: String?, click: View.OnClickListener?)

        fun showLoading()
    }
}
