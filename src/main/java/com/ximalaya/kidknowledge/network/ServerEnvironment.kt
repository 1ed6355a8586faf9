package com.ximalaya.kidknowledge.network

abstract class ServerEnvironment {
    open fun getScheme(): String {
        return ""
    }
    open fun getHost(): String {
        return ""
    }
    fun getBaseUrl(): String {
        return "${getScheme()}://${getHost()}"
    }
}
