/*
 * Retrofit interface that posts statistics JSON, with user-agent and cookie passed on each call,
 * and returns the reply as a Single JsonObject.
 */
package com.ximalaya.kidknowledge.network

import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface UserTackAPI {

    @POST("api/v1/statistics")
    fun uploadStatistics(
        @Header("user-agent") userAgent: String,
        @Header("cookie") cookie: String,
        @Body body: JsonObject
    ): Single<JsonObject>
}
