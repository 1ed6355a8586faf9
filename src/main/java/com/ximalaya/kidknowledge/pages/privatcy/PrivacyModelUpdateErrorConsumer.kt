/*
 * Maps any update failure to onError with code -1 and a fixed message. The throwable is ignored.
 */
package com.ximalaya.kidknowledge.pages.privatcy

import com.ximalaya.kidknowledge.bean.BaseBean
import com.ximalaya.kidknowledge.pages.common.ResultCallback2
import io.reactivex.functions.Consumer

class PrivacyModelUpdateErrorConsumer(val callBack: ResultCallback2<BaseBean>) : Consumer<Any> {
    override fun accept(t: Any?) {
        handleError(t as Throwable)
    }
    private fun handleError(value: Throwable) {
        callBack.onError(-1, "系统错误")
    }
}
