/*
 * Drives loading of the member list. Each entry point asks the model for a Single, runs it on the
 * io scheduler and handles the result on the main thread. A first load or refresh replaces
 * model.response and pushes a copied list through appendMembers. A load-more merges the new page
 * into the stored response and pushes the whole list through showMembers. setTrainId must run
 * before any load; otherwise requestPage returns null and the safe calls skip the chain.
 */
package com.ximalaya.kidknowledge.pages.train.member

import android.view.View
import io.reactivex.android.schedulers.AndroidSchedulers

class TrainMemberPresenter(val view: TrainMemberContract.View2) :
    TrainMemberContract.Presenter {

    private val model = TrainMemberModel()

    override fun loadFirstPage() {
        view.showLoading()
        model.requestPage(0)
            ?.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                view.hideLoading()
                model.response = it
                view.appendMembers(model.members)
            }, {
                view.hideLoading()
                // The retry hides the error and restarts the full first load.
                view.showError(10, -1, null, View.OnClickListener {
                    view.hideError()
                    loadFirstPage()
                })
            })
    }

    override fun refreshMembers() {
        model.requestPage(0)
            ?.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                view.setRefreshing(false)
                model.response = it
                view.appendMembers(model.members)
            }, {
                view.setRefreshing(false)
                // A failed refresh also retries through loadFirstPage, with the full-screen
                // loading state.
                view.showError(10, -1, null, View.OnClickListener {
                    view.hideError()
                    loadFirstPage()
                })
            })
    }

    override fun loadMoreMembers() {
        model.requestPage(null)
            ?.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                // The list handed to the view is the response's own dataList, now holding every
                // page loaded so far.
                model.appendMembers(it?.data?.dataList)
                view.showMembers(model.response?.data?.dataList ?: mutableListOf())
            }, {
                view.finishRefresh()
            })
    }

    fun setTrainId(id: Long) {
        model.trainId = id
    }

    /**
     * With totalCount 45, 40 loaded gives false and 45 gives true; with no response both sides are
     * 0, so it returns true.
     */
    fun isAllLoaded(): Boolean {
        val response = model.response
        val totalCount = response?.data?.totalCount ?: 0
        return totalCount <= (response?.data?.dataList?.size ?: 0)
    }
}
