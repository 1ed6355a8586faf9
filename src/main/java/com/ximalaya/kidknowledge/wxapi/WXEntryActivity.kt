package com.ximalaya.kidknowledge.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

/**
 * Both overrides only forward to the superclass handlers unchanged.
 */
class WXEntryActivity : WXCallbackActivity() {
    override fun a(message: com.umeng.weixin.umengwx.a?) {
        super.a(message)
    }

    override fun a(message: com.umeng.weixin.umengwx.b?) {
        super.a(message)
    }
}
