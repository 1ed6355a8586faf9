/*
 * Connects the privacy screen's view and model: loadPrivacy asks the model for the current privacy
 * data and passes it to the view, and setPrivacyEnabled sends the new setting and reports the
 * server's ret code back. Failures from both calls go to the view's showUpdateError, so load
 * errors and update errors reach one handler.
 */
package com.ximalaya.kidknowledge.pages.privatcy

import com.ximalaya.kidknowledge.BasePresenter
import com.ximalaya.kidknowledge.bean.BaseBean
import com.ximalaya.kidknowledge.bean.common.PrivacyBean
import com.ximalaya.kidknowledge.pages.common.ResultCallback2

class PrivacyPresenter(view: PrivacyContract.View2, model: PrivacyContract.Model?) :
        BasePresenter<PrivacyContract.View2, PrivacyContract.Model>(view, model), PrivacyContract.Presenter {

    var view1: PrivacyContract.View2 = view

    override fun start() {
    }

    override fun loadPrivacy() {
        model.fetchPrivacy(object : ResultCallback2<PrivacyBean.Data> {
            override fun onSuccess(data: PrivacyBean.Data?) {
                // The data can be null and is passed on unchanged, so the view must handle an
                // empty result.
                view?.showPrivacy(data)
            }

            override fun onError(errno: Int, strerr: String) {
                view?.showUpdateError(errno, strerr)
            }
        })
    }

    override fun setPrivacyEnabled(enabled: Int) {
        model.updatePrivacy(enabled, object : ResultCallback2<BaseBean> {

            override fun onSuccess(data: BaseBean) {
                view?.onUpdateSuccess(data.ret)
            }

            override fun onError(errno: Int, strerr: String) {
                view?.showUpdateError(errno, strerr)
            }
        })
    }
}
