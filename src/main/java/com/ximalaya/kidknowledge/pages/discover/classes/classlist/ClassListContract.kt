/*
 * Declares the view–presenter contract for the class list. View2 receives the loading, refresh,
 * error and rendering calls, and Presenter exposes start together with first-page and next-page
 * loads.
 */
package com.ximalaya.kidknowledge.pages.discover.classes.classlist

import android.view.View

import com.ximalaya.kidknowledge.bean.classes.classesV2.ClassBeanV2

interface ClassListContract {
    interface View2  {
        fun showClasses(classes: MutableList<ClassBeanV2>?)
        fun setRefreshing(refreshing : Boolean)
        fun showNetworkError()
        fun renderClasses()
        fun hideError()
        fun hideLoading()
        /**
         * The click listener passed in is what retries after an error.
         */
        fun showError(status: Int, resId: Int, title: String?, click: View.OnClickListener?)
        fun showLoading()

        }
        interface Presenter  {
            fun start()

            fun loadFirstPage()

            fun loadNextPage()
        }
}
