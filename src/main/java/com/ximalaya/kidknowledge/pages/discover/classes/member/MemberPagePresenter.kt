/*
 * Loads a member page for userId with two independent requests that run on the IO scheduler and
 * deliver on the main thread. Each success stores its bean in state and tells the view to render
 * it. Each failure hides loading and shows an error whose click clears it and calls refresh, which
 * sends both requests again.
 */
package com.ximalaya.kidknowledge.pages.discover.classes.member

import android.view.View
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.utils.KidUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class MemberPagePresenter(var view: MemberPageContract.View2) : MemberPageContract.Presenter {

    var userId: Long? = null

    var state = MemberPageState()

    override fun refresh() {
        view.showLoading()
        fetchData()
    }

    override fun fetchData() {
        val homepageService = QxtRetrofitManager.getInstance().getServerApi()
        // With no userId, nothing is requested, even though refresh has already shown loading.
        val id = userId ?: return
        homepageService.getHomepageInfo(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { result ->
                view.hideLoading()
                // The bean must be stored before showMemberInfo, because the view reads it back
                // through getMemberPageBean.
                state.memberPageBean = result.data
                view.showMemberInfo()
            }, Consumer {
                view.hideLoading()
                view.showError(10, -1, null, View.OnClickListener {
                    view.hideError()
                    this.refresh()
                })
            })
        // This request runs alongside the profile request, so the two callbacks can arrive in
        // either order.
        QxtRetrofitManager.getInstance().getServerApi().listRecentRecords(id).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { result ->
                state.listLessonData = KidUtils.parseListLessonFeed(result.toString())
                view.hideLoading()
                view.showClassContent()
            }, Consumer {
                view.hideLoading()
                view.showError(10, -1, null, View.OnClickListener {
                    view.hideError()
                    this.refresh()
                })
            })
    }

    fun getMemberPageBean() = state.memberPageBean
    fun getListLessonData() = state.listLessonData
}
