/*
 * Base class for WeChat callbacks: subclasses must implement the login-result hook, while the
 * request and response hooks do nothing unless overridden.
 */
package com.ximalaya.kidknowledge.wxapi

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp

abstract class WXCallbackListener(val transaction: String) {
    interface ResultCodes {
        companion object {
            const val OK = 0
            const val CANCEL = -2
            const val DENIED = -3
        }
    }

    fun onRequest(req: BaseReq?) {}
    fun onResponse(resp: BaseResp?) {}
    abstract fun onLoginResult(success: Boolean, auth: String?, resultCode: Int)
}
