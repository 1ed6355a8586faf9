/*
 * Defines how the member list screen and its presenter talk. View2 receives list data plus
 * refresh, loading and error states, and Presenter exposes the first-load, refresh and load-more
 * entry points.
 */
package com.ximalaya.kidknowledge.pages.train.member

import android.view.View
import com.ximalaya.kidknowledge.bean.train.member.TrainMemberBean

interface TrainMemberContract {

    interface View2 {
        fun showMembers(data: MutableList<TrainMemberBean>)
        fun setRefreshing(refreshing: Boolean)
        fun appendMembers(data: MutableList<TrainMemberBean>)
        fun onNoData()
        fun finishRefresh()

        fun hideError()
        fun hideLoading()
        /**
         * The presenter passes status 10, resId -1, no title and a retry listener.
         */
        fun showError(status: Int, resId: Int, title: String?, click: View.OnClickListener?)
        fun showLoading()
    }

    interface Presenter {
        fun loadFirstPage()
        fun refreshMembers()
        fun loadMoreMembers()
    }
}
