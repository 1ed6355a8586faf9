/*
 * Passes a fixed test and release address to ApiClient and keeps one shared instance of the
 * result.
 */
package com.ximalaya.kidknowledge.network

/**
 * 初始化接口RetrofitManager单例类
 */
class InitRetrofitManager
    : ApiClient(testUrl, releaseUrl) {

    /**
     * 获取单例
     */
    companion object {
        /**
         * Kotlin's default lazy is synchronized, so the first read from any thread creates the
         * single instance.
         */
        val instance by lazy { InitRetrofitManager() }

        //测试地址
        const val testUrl = "http://www.test.learning-app.example"

        //release地址
        const val releaseUrl = "https://www.learning-app.example"

    }
}
