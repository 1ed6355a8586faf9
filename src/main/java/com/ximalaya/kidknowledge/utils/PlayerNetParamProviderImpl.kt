/*
 * Supplies the player SDK with request data. One method returns the current user's uid plus a
 * cookie string for media authentication. The other returns a protected base URL chosen by a
 * numeric type code.
 */
package com.ximalaya.kidknowledge.utils

import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.network.QxtDomainManager
import com.ximalaya.kidknowledge.service.account.Account
import com.ximalaya.ting.android.kidknowledge.account.service.AccountService
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest
import com.ximalaya.ting.android.opensdk.datatrasfer.PlayerNetParam

class PlayerNetParamProviderImpl : CommonRequest.PlayerNetParamProvider {

    /** 获取PCS（媒体播放文件鉴权）所需的cookie和uid等相关信息 */
    override fun getTingPhoneNetParam(): PlayerNetParam {
        val playerNetParam = PlayerNetParam()
        // Falls back to -1 when the account service is absent or not an AccountService, when the
        // account is not an Account, or when there is no userInfo or uid.
        playerNetParam.uid =
            ((MainApplication.getInstance()
                .getService("account") as? AccountService<*>)?.getAccount() as? Account)?.userInfo?.uid
                ?: -1L
        val cookie: String? = XiMaCookieManager.INSTANCE.buildQueryString(true, MainApplication.getInstance())
        // A null or blank cookie is sent as an empty string, so the field is never null.
        playerNetParam.cookie = if (cookie.isNullOrBlank()) "" else cookie!!
        return playerNetParam
    }

    /** 获取服务端媒体播放文件URL信息所需的数据，主要用于做防盗链鉴权 */
    override fun getProtectBaseUrl(type: Int): String {
        val baseUrl = StringBuilder()
        baseUrl.append(QxtDomainManager.getInstance().getBaseUrl())
        // Appends a path to the domain's base URL; for example, type 2 gives the base URL followed
        // by /co-pcs/play/lesson/audio/. An unknown type returns the base URL alone.
        baseUrl.append(
            when (type) {
                1 -> "/co-pcs/play/lesson/video/"
                2 -> "/co-pcs/play/lesson/audio/"
                3 -> "/co-pcs/play/book/audio/"
                4->"/co-pcs/play/weike/audio/"
                5->"/api/course/v3/lessonDetail"
                6->"/api/book/v1/bookDetail"
                else -> ""
            }
        )
        return baseUrl.toString()
    }

}
