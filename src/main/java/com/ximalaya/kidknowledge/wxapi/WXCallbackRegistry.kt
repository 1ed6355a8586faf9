/*
 * Keeps WeChat callback listeners in one process-wide map and passes each SDK result to the
 * matching listener. Every dispatch removes the listener before calling it, so a listener fires at
 * most once per registration and must be registered again for the next attempt.
 */
package com.ximalaya.kidknowledge.wxapi

import androidx.collection.ArrayMap
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp

class WXCallbackRegistry {
    private val listeners = ArrayMap<String, WXCallbackListener>()
    /**
     * 注册登录页面监听器
     */
    @Throws(NullPointerException::class)
    fun registerLoginListener(listener: WXCallbackListener?) {
        if (listener == null) {
            throw NullPointerException("注册监听器不能为空！")
        }
        // Only one login listener is kept, and a second registration replaces the first.
        listeners["login"] = listener
    }

    fun unregisterListener(listener: WXCallbackListener?) {
        if (listener != null) {
            removeListener(listener.transaction)
        }
    }

    val isEmpty: Boolean
        get() = listeners.size < 1

    fun removeListener(key: String?) {
        listeners.remove(key)
    }

    fun dispatchLoginResult(transaction: String?, success: Boolean, auth: String?, resultCode: Int) {
        // Looks up the fixed login key and does not use the transaction argument.
        val listener = listeners.remove("login")
        listener?.onLoginResult(success, auth, resultCode)
    }

    fun dispatchRequest(req: BaseReq) {
        val listener = listeners.remove(req.transaction)
        listener?.onRequest(req)
    }

    fun dispatchResponse(resp: BaseResp) {
        val listener = listeners.remove(resp.transaction)
        listener?.onResponse(resp)
    }

    private object InstanceHolder {
        val manager = WXCallbackRegistry()
    }

    companion object {
        val instance: WXCallbackRegistry?
            get() = InstanceHolder.manager
    }
}
