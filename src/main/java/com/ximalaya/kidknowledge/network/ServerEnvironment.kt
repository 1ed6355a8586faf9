package com.ximalaya.kidknowledge.network

abstract class ServerEnvironment {
    open fun getScheme(): String {
        return ""
    }
    open fun getHost(): String {
        return ""
    }
    fun getBaseUrl(): String {
        return localServer() ?: "${getScheme()}://${getHost()}"
    }

    companion object {
        /** The system property that, when set (e.g. http://127.0.0.1:port), sends every domain to that server. */
        const val LOCAL_SERVER_PROPERTY = "kidknowledge.server"

        @JvmStatic
        fun localServer(): String? = System.getProperty(LOCAL_SERVER_PROPERTY)?.takeIf { it.isNotEmpty() }
    }
}
