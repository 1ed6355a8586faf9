/*
 * Fetches the team list and submits team creation, subscribing on an io thread and observing on
 * the main thread. Outcomes are reported through the contract view. requestTeamList never shows
 * the loading dialog but hides it on both paths, so the caller is expected to show it first.
 * createTeam shows the dialog itself and hides it on every outcome before reporting success or an
 * error.
 */
package com.ximalaya.kidknowledge.pages.buildteam

import com.ximalaya.kidknowledge.bean.team.TeamList
import com.ximalaya.kidknowledge.bean.user.UserInfoBean
import com.ximalaya.kidknowledge.network.QxtRetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class TeamPresenter(var contractView: BuildTeamContract.ContractView) : BuildTeamContract.Presenter {

    override fun requestTeamList() {
        QxtRetrofitManager.getInstance().apiService.listIndustries()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<TeamList> { data -> handleTeamList(data) },
                        Consumer<Throwable> { throwable ->
                            throwable.printStackTrace()
                            contractView.hideLoadingDialog()
                        })
    }
    private fun handleTeamList(teamList: TeamList?) {
        // A null list throws at !!. A non-zero ret shows nothing and only hides the dialog.
        if (teamList!!.ret == 0) {
            contractView.showTeamList(teamList)
        }
        contractView.hideLoadingDialog()
    }

    override fun createTeam(params : String) {
        contractView.showLoadingDialog()
        QxtRetrofitManager.getInstance().apiService.registerCorp(params)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<UserInfoBean> { userInfo -> handleUserInfo(userInfo) },
                        Consumer<Throwable> { throwable ->
                            throwable.printStackTrace()
                            contractView.hideLoadingDialog()
                            // Transport or parse failures get a fixed message, not one from the
                            // server.
                            contractView.showErrorMessage("创建失败")
                        })
    }

    private fun handleUserInfo(userInfoBean: UserInfoBean) {
        contractView.hideLoadingDialog()
        if (userInfoBean.ret == 0) {
            //成功
            contractView.onCreateTeamSuccess()
        } else {
            // A non-zero ret shows the server's own msg text.
            contractView.showErrorMessage(userInfoBean.msg)
        }
    }

}
