/*
 * Turns an editPrivacy reply into a callback. Unlike the fetch consumer, success passes the whole
 * BaseBean, and a non-zero ret forwards ret and msg.
 */
package com.ximalaya.kidknowledge.pages.privatcy

import com.ximalaya.kidknowledge.bean.BaseBean
import com.ximalaya.kidknowledge.pages.common.ResultCallback2
import io.reactivex.functions.Consumer

class PrivacyModelUpdateConsumer(val callBack: ResultCallback2<BaseBean>) : Consumer<Any> {
    override fun accept(t: Any?) {
        handleResult(t as BaseBean)
    }

    private fun handleResult(value: BaseBean) {
        if (value.ret == 0) {
            callBack.onSuccess(value)
        } else {
            callBack.onError(value.ret, value.msg)
        }
    }

}
