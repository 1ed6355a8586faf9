/*
 * Passes the passport test and release addresses to ApiClient and keeps one shared instance, built
 * on the first getInstance call.
 */
package com.ximalaya.kidknowledge.network

/**
 * 认证接口RetrofitManager单例类
 */
class PassportRetrofitManager
    : ApiClient(testUrl, releaseUrl) {

    /**
     * 获取单例
     */
    companion object ApiClientHolder {
        /**
         * The Lazy is held directly, so getInstance reads its value and creation happens once
         * under the default synchronization.
         */
        private val instanceLazy = lazy { PassportRetrofitManager() }

        fun getInstance(): PassportRetrofitManager = instanceLazy.value

        //测试地址
        const val testUrl = "https://passport.test.audio-platform.example/"

        //release地址
        const val releaseUrl = "https://passport.audio-platform.example/"

    }
}
