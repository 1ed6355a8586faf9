/*
 * Starts a WeChat authorization from an activity and reports the outcome to a LoginCallback. login
 * checks that WeChat is installed and registers the app. It then registers a listener built with
 * the request's transaction string before sending the SendAuth request. cancelLogin unregisters
 * that same stored listener, so it only has an effect after login on the same helper.
 */
package com.ximalaya.kidknowledge.pages.login

import android.app.Activity
import android.widget.Toast
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.ximalaya.kidknowledge.wxapi.WXCallbackListener
import com.ximalaya.kidknowledge.wxapi.WXCallbackRegistry

/**
 *
 *  微信登录的facade
 */
class WeChatLoginHelper(private val callback: LoginCallback) {
    private var wxCallback: WXCallbackListener? = null

    interface LoginCallback {
        fun onSuccess(code: String)

        fun onFailure(message: String)
    }

    fun login(context: Activity, id: String, state: String, scope: String) {
        val appId = if (id.isEmpty()) "YOUR_WECHAT_APP_ID" else id

        val wxApi = WXAPIFactory.createWXAPI(context, appId, true)

        // If the installed check throws, WeChat is assumed to be installed and the login
        // continues.
        var isWXAppInstalled = try {
            wxApi.isWXAppInstalled
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }

        // Tells the user and returns when WeChat is not installed; neither callback is invoked.
        if (!isWXAppInstalled) {
            Toast.makeText(context, "未安装微信", Toast.LENGTH_LONG).show()
            return
        }

        wxApi.registerApp(appId)

        val req = SendAuth.Req()
        req.scope = scope
        req.state = state
        req.transaction = "login"

        // 添加注册微信的事件回调
        wxCallback = object : WXCallbackListener(req.transaction) {
            override fun onLoginResult(success: Boolean, code: String?, errCode: Int) {

                if (success) {
                    // When success is true but code is null, no callback is invoked.
                    code?.let {
                        callback.onFailure(code)
                    }
                } else {
                    // 取消：错误码是：-2
                    var info = "登录微信失败！"
                    // Only errCode -2 replaces the generic message.
                    if (errCode == -2) {
                        try {
                            info = "登录取消！"
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    callback.onFailure(info)
                }
            }
        }

        // With no registry instance, no listener is registered, yet the request is still sent.
        WXCallbackRegistry.instance?.let {
            it.registerLoginListener(wxCallback)
        }
        wxApi.sendReq(req)
    }

    fun cancelLogin() {
        // 清除微信登录的监听
        WXCallbackRegistry.instance?.let {
            it.unregisterListener(wxCallback)
        }
    }
}
