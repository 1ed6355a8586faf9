/*
 * Turns a getPrivacy reply into a callback. A ret of 0 passes data to onSuccess, and any other ret
 * passes ret and msg to onError.
 */
package com.ximalaya.kidknowledge.pages.privatcy

import com.ximalaya.kidknowledge.bean.common.PrivacyBean
import com.ximalaya.kidknowledge.pages.common.ResultCallback2
import io.reactivex.functions.Consumer

class PrivacyModelFetchConsumer(val callBack: ResultCallback2<PrivacyBean.Data>) : Consumer<Any> {
    override fun accept(t: Any?) {
        // If the cast fails, RxJava routes the exception to the error consumer.
        handleResult(t as PrivacyBean);
    }

    private fun handleResult(value: PrivacyBean) {
        if (value.ret == 0) {
            callBack.onSuccess(value.data)
        } else {
            callBack.onError(value.ret, value.msg)
        }
    }
}
