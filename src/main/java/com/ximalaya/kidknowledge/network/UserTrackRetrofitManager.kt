/*
 * Lazily created singleton that owns the Retrofit instance and API used to upload tracking
 * statistics. A single gzip-enabled OkHttpClient is built once and shared by every Retrofit it
 * creates. isTrackingEnabled selects the production or test collector URL, unless
 * ServerEnvironment.localServer() returns a value. Changing it rebuilds retrofit and then
 * userTrackApi, so an API reference taken before the change keeps the old base URL.
 */
package com.ximalaya.kidknowledge.network

import com.ximalaya.kidknowledge.network.interceptor.GzipRequestInterceptor
import com.ximalaya.kidknowledge.utils.json.JsonHelper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 此 Retrofit 特用于 XDCS track 上传。
 */
class UserTrackRetrofitManager private constructor() {

    /**
     * 为 true 时使用正式环境地址，否则使用测试环境地址；变化时重建 Retrofit。
     */
    var isTrackingEnabled: Boolean = false
        set(value) {
            // Assigning the current value again skips the rebuild.
            if (value == field) {
                return
            }
            field = value
            reloadRetrofit()
        }


    var retrofit: Retrofit

    val okHttpClient: OkHttpClient

    /**
     * 此处用户打点
     */
    var userTrackApi: UserTackAPI

    private fun reloadRetrofit() {
        rebuildRetrofit()
    }

    private fun createRetrofit(isProd: Boolean): Retrofit {
        return Retrofit.Builder()
            .client(okHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(JsonHelper.getGson()))
            .baseUrl(ServerEnvironment.localServer() ?: if (isProd) prodBaseUrl else testBaseUrl)
            .build()
    }

    private fun createUserTrackApi(): UserTackAPI {
        return retrofit.create(UserTackAPI::class.java)
    }

    private fun rebuildRetrofit() {
        retrofit = createRetrofit(isTrackingEnabled)
        rebuildUserTrackApi()
    }

    private fun rebuildUserTrackApi() {
        userTrackApi = createUserTrackApi()
    }

    /**
     * Order matters here: createRetrofit reads okHttpClient and createUserTrackApi reads retrofit,
     * so each must be assigned first. isTrackingEnabled starts false, so the first Retrofit
     * targets the test URL.
     */
    init {
        val okHttpClientBuilder = OkHttpClient.Builder()

        okHttpClientBuilder.addInterceptor(GzipRequestInterceptor())

        okHttpClient = okHttpClientBuilder.build()

        retrofit = createRetrofit(isTrackingEnabled)

        userTrackApi = createUserTrackApi()
    }

    companion object UserTrackRetrofitManagerCompanion {

        var prodBaseUrl: String = "https://xdcs-collector.audiohub.example"
            private set

        var testBaseUrl: String =  "http://xdcs-collector.test.audiohub.example"
            private set

        private val instanceLazy = lazy { UserTrackRetrofitManager() }

        val instance by instanceLazy
    }
}
