package com.solrovan.share.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

/**
 * Description: 微信的回调
 */

class WXEntryActivity : WXCallbackActivity() {

}
