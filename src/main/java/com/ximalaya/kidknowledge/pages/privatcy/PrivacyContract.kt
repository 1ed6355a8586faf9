/*
 * Defines the privacy page's MVP contract. The model fetches and updates the setting and reports
 * through ResultCallback2, the presenter loads or sets it, and the view receives the data, an
 * update error or an update success.
 */
package com.ximalaya.kidknowledge.pages.privatcy

import com.ximalaya.kidknowledge.BaseView
import com.ximalaya.kidknowledge.bean.BaseBean
import com.ximalaya.kidknowledge.bean.common.PrivacyBean
import com.ximalaya.kidknowledge.pages.common.ResultCallback2

interface PrivacyContract {
    interface Model : com.ximalaya.kidknowledge.Model<Presenter> {
        fun fetchPrivacy(callBack: ResultCallback2<PrivacyBean.Data>);
        fun updatePrivacy(isPrivate: Int, callBack: ResultCallback2<BaseBean>);
    }

    interface View2 : BaseView<Presenter> {
        fun showPrivacy(data: PrivacyBean.Data?);
        fun showUpdateError(type: Int, message: String?)
        fun onUpdateSuccess(type: Int)
    }

    interface Presenter : com.ximalaya.kidknowledge.Presenter{
        fun loadPrivacy()
        /**
         * PrivacyActivity passes 0 when the switch is turned off and 1 when it is turned on.
         */
        fun setPrivacyEnabled(type: Int)
    }
}
