package com.ximalaya.kidknowledge.network

import com.ximalaya.kidknowledge.bean.BaseBean
import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The passport API as the login screens call it: AuthApi's nonce, agreement and SMS endpoints, with the SMS
 * send also under the name the login model uses.
 */
interface PassportAPI : AuthApi {

    @POST("/authentication-server/mobile/web/send/v2")
    fun sendSmsCode(@Body body: RequestBody): Single<BaseBean>
}
