/*
 * Abstract base holding a ServerEnvironment, with overridable factories that return a default
 * OkHttpClient and an unconfigured Retrofit.
 */
package com.ximalaya.kidknowledge.network

import okhttp3.OkHttpClient
import retrofit2.Retrofit

abstract class BaseApiClient(var domainManager: ServerEnvironment) {

    open fun createOkHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .build()
    }

    open fun createRetrofit(): Retrofit {
        return Retrofit.Builder()
            .build()
    }
}
