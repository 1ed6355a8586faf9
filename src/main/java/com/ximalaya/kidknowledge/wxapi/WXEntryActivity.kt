/*
 * Receives WeChat requests and responses and passes each straight to the parent callback activity,
 * adding no handling of its own.
 */
package com.ximalaya.kidknowledge.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity() {
    override fun onReq(message: com.tencent.mm.opensdk.modelbase.BaseReq?) {
        super.onReq(message)
    }

    override fun onResp(message: com.tencent.mm.opensdk.modelbase.BaseResp?) {
        super.onResp(message)
    }
}
