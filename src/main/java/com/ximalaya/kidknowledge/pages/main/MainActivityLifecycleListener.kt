/*
 * When the host lifecycle reaches ON_CREATE and the signed-in account has an enterprise id, it
 * asks the server for a custom splash cover and logo on the IO scheduler. Valid URLs are written
 * to two private SharedPreferences files, each keyed by that enterprise id. The same lazily
 * resolved id serves as both the guard and the key, so saved values always match the id that was
 * checked. Any exception thrown inside the success lambda, including the IllegalArgumentExceptions
 * for missing fields, goes to the error lambda and is only logged.
 */
package com.ximalaya.kidknowledge.pages.main

import android.content.Context
import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.service.account.AccountDelegate
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.LogUtils
import io.reactivex.schedulers.Schedulers

class MainActivityLifecycleListener : LifecycleObserver {

    /**
     * Resolved on first access and then cached, null included. A null result, from a missing
     * account service or missing user info, stays null for this listener's lifetime.
     */
    val enterpriseId: Long? by lazy {
        val accountDelegate = MainApplication.getInstance().getService("account") as AccountDelegate?
        accountDelegate?.currentAccount?.userInfo?.enterpriseId
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun requestCustomSplashCover(){
        if (enterpriseId != null) {
            QxtRetrofitManager.getInstance().serverApi.splashCustomImg()
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        // A reply without "ret" throws here, and the error lambda logs it. Nothing
                        // is saved in that case.
                        val ret = it.get("ret")
                                ?: throw IllegalArgumentException("request splash custom cover ,ret == null")
                        val result = ret.asInt
                        //如果请求成功
                        if (0 == result) {
                            val data = it.get("data")?.asJsonObject
                            if (data == null) {
                                throw IllegalArgumentException("request splash custom cover ,data == null")
                            }
                            val imgUrls = data.get("imgUrls")?.asJsonArray
                                    ?: throw IllegalArgumentException("request splash custom cover ,imgUrls == null")
                            val size = imgUrls.size()
                            if (size > 0) {
                                imgUrls.forEach {
                                    it.asString?.let { url ->
                                        val uri = Uri.parse(url)
                                        if (!uri.host.isNullOrBlank()) {
                                            saveCoverUrl(url)
                                        }
                                    }
                                }
                            } else {
                                // An empty list overwrites any earlier cover with an empty string.
                                saveCoverUrl("")
                            }
                            // A missing logo, or one without a host, leaves any previously stored
                            // logo untouched.
                            data.get("logoUrl")?.asString?.let {
                                val uri = Uri.parse(it)
                                if (!uri.host.isNullOrBlank()) {
                                    saveLogoUrl(it)
                                }
                            }
                        }
                    }, {
                        LogUtils.error(javaClass.simpleName, it.localizedMessage)
                    })
        }
    }

    private fun saveLogoUrl(logoUrl: String) {
        MainApplication.getInstance().getSharedPreferences("com.ximalaya.kidknowledge.pages.splash.SplashActivity.SPLASH_COVER_LOGO_SHARE_PREFERENCES", Context.MODE_PRIVATE)
                .edit()
                .putString("${enterpriseId}", logoUrl)
                .apply()
    }

    private fun saveCoverUrl(path: String) {
        MainApplication.getInstance().getSharedPreferences("com.ximalaya.kidknowledge.pages.splash.SplashActivity.SPLASH_COVER_SHARE_PREFERENCES", Context.MODE_PRIVATE)
                .edit()
                .putString("${enterpriseId}", path)
                .apply()
    }

}
