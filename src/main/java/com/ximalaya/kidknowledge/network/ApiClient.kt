/*
 * Builds a Retrofit client, and the passport API from it, over an OkHttp client whose interceptor
 * gives every request a JSON content type. The base URL comes from a local server override when
 * one exists, otherwise from one of the two constructor hosts. resetRetrofit rebuilds both objects
 * from the current settings.
 */
package com.ximalaya.kidknowledge.network

import com.ximalaya.kidknowledge.config.AppConstants
import com.ximalaya.kidknowledge.utils.json.JsonHelper
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

open class ApiClient(private val testHost: String, private val Host: String) {
    var retrofit: Retrofit
    private val client: OkHttpClient

    var passportApi: PassportAPI

    init {
        val builder = OkHttpClient.Builder()
        builder.addInterceptor(HeaderInterceptor())
        // The client must exist before createRetrofit runs, because that method reads this field.
        client = builder.build()
        retrofit = createRetrofit(AppConstants.ENABLED)
        passportApi = createPassportApi()
    }

    fun resetRetrofit() {
        retrofit = createRetrofit(AppConstants.ENABLED)
        // This must run after the new retrofit is assigned, because createPassportApi reads that
        // field; otherwise passportApi would keep the old base URL.
        refreshPassportApi()
    }

    private fun createRetrofit(useHost: Boolean): Retrofit {
        val retrofit = Retrofit.Builder()
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(JsonHelper.gsonInstance))
                .baseUrl(ServerEnvironment.localServer()?.let { "$it/" } ?: if (useHost) Host else testHost)
                .build()
        return retrofit
    }


    private fun createPassportApi(): PassportAPI {
        return retrofit.create(PassportAPI::class.java)
    }

    private fun refreshPassportApi() {
        passportApi = createPassportApi()
    }

    class HeaderInterceptor : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {

            val request = chain.request().newBuilder()
                    .addHeader("Content-Type", "application/json")
                    .build()
            val response = chain.proceed(request)
            return response
        }
    }
}
