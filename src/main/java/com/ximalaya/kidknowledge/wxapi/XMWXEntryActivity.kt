/*
 * Handles WeChat SDK results. onCreate builds the API object and hands it the launching intent,
 * and the API then calls onResp or onReq here. For a successful auth response, the code is first
 * passed to the login listener. After that, every non-null response goes to its transaction's
 * listener, and then the activity closes.
 */
package com.ximalaya.kidknowledge.wxapi

import android.app.Activity
import android.os.Build
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class XMWXEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI //IWXAPI 是第三方app和微信通信的openapi接口
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        api.handleIntent(intent,this)
    }

    /**
     * app发送消息给微信，处理返回消息的回调
     */
    override fun onResp(resp: BaseResp?) {
        if (resp != null && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            val transation = resp.transaction
            // Only auth responses carry a login code, and an empty registry skips the login
            // dispatch.
            if (resp is SendAuth.Resp && !WXCallbackRegistry.instance!!.isEmpty) {
                WXCallbackRegistry.instance?.dispatchLoginResult(
                    transation, true,
                    (resp as SendAuth.Resp).code, resp.errCode
                )
            }
        }
        if (resp != null) {
            WXCallbackRegistry.instance?.dispatchResponse(resp)
        }
        // finishAffinity also closes the activities below this one that share its task affinity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity()
        } else {
            finish()
        }
        finish()
    }

    override fun onReq(req: BaseReq?) {

    }
}
