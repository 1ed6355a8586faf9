/*
 * Declares the Retrofit endpoints for the login flow. The agreement configuration comes back as a
 * raw JsonObject. The nonce request puts a timestamp string into the URL path and is wrapped in
 * Response, so status and headers stay readable. Sending a code posts a prebuilt RequestBody as it
 * stands.
 */
package com.ximalaya.kidknowledge.network

import com.google.gson.JsonObject
import com.ximalaya.kidknowledge.bean.BaseBean
import com.ximalaya.kidknowledge.bean.passport.NonceBean
import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface AuthApi {

    /**
     * 获取协议配置
     */
    @GET("/api/config/v1/agreement")
    fun getAgreement(): Single<JsonObject>

    /**
     * 获取authentication的nonce
     */
    @GET("/authentication-server/nonce/{ts}")
    fun getNonce(@Path("ts") ts: String):Single<Response<NonceBean>>

    /**
     * 发送验证码的API
     */
    @POST("/authentication-server/mobile/web/send/v2")
    fun sendSms(@Body body: RequestBody): Single<BaseBean>

}
