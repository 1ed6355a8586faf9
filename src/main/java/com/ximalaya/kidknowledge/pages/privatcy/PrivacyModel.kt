/*
 * Sends the privacy read and write requests on the IO scheduler and delivers replies on the main
 * thread. The four consumer classes turn each reply or failure into a ResultCallback2 call.
 */
package com.ximalaya.kidknowledge.pages.privatcy

import com.ximalaya.kidknowledge.bean.BaseBean
import com.ximalaya.kidknowledge.bean.common.PrivacyBean
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.pages.common.ResultCallback2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PrivacyModel : PrivacyContract.Model {
    override fun fetchPrivacy(callBack: ResultCallback2<PrivacyBean.Data>) {
        QxtRetrofitManager.getInstance().serverApi.getPrivacy()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(PrivacyModelFetchConsumer(callBack), PrivacyModelFetchErrorConsumer(callBack))
    }

    override fun updatePrivacy(isPrivate: Int, callBack: ResultCallback2<BaseBean>) {
        QxtRetrofitManager.getInstance().serverApi.editPrivacy(isPrivate)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(PrivacyModelUpdateConsumer(callBack), PrivacyModelUpdateErrorConsumer(callBack))
    }

    /**
     * The presenter is not kept, so this model holds no state between calls.
     */
    override fun attachPresenter(presenter: PrivacyContract.Presenter?) {
    }

}
