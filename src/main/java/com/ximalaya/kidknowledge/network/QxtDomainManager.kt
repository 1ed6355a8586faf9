package com.ximalaya.kidknowledge.network

import android.net.Uri
import com.ximalaya.kidknowledge.channel.ChannelHolder

class QxtDomainManager private constructor() : ServerEnvironment() {

    /**
     * Fixed once per instance from the channel's online flag; online builds get production hosts.
     */
    var environment =
            if (ChannelHolder.currentChannelLazy.isOnline) Environment.ProductionEnvironment
            else Environment.TestEnvironment



    /**
     * Returns the scheme string itself, e.g. "https" for the default scheme.
     */
    override fun getScheme(): String {
        return scheme.apiHost
    }

    override fun getHost(): String {
        return environment.apiHost
    }


    fun getDomain(): String = getHost()

    fun getSecureBaseUrl(): String {
        return localServer() ?: "https://${environment.webHost}"
    }

    fun setScheme(scheme: Scheme) {
        this.scheme = scheme
    }

    private var scheme: Scheme = Scheme.HttpsScheme

    fun getSchemeType() = scheme

    private val webHostLazy = lazy { "www.learnhub.example" }
    private val weikeQxtUrlHost by webHostLazy

    fun getApiBaseUrl(): String =
        localServer()?.let { "$it/" } ?: when (environment) {
            Environment.TestEnvironment -> "http://mobile.test.audiohub.example/"
            Environment.ProductionEnvironment -> "${scheme.apiHost}://mobile.audiohub.example/"
        }



    /**
     * Reads the singleton's environment, not this instance's. URLs with no host, such as relative
     * paths, always return false.
     */
    fun isQxtHost(url: String): Boolean {
        val uri = Uri.parse(url)
        val host = uri.host
        if (host != null) {
            val manager = getInstance()
            return when (manager.environment) {
                Environment.ProductionEnvironment -> host == Environment.ProductionEnvironment.apiHost || host == manager.weikeQxtUrlHost
                Environment.TestEnvironment -> host == Environment.TestEnvironment.apiHost
            }
        }
        return false
    }

    /**
     * The private constructor limits schemes to the two nested singletons.
     */
    abstract class Scheme private constructor(private val value: String) {

        val apiHost: String
            get() = value

        object HttpScheme : Scheme("http")

        object HttpsScheme : Scheme("https")
    }


    /**
     * 各环境对应的 API host 与 web host
     */
    sealed class Environment(val apiHost: String, val webHost: String) {

        object TestEnvironment : Environment(testWwwHost, testMobileHost)

        object ProductionEnvironment : Environment(wwwHost, mobileHost)

        companion object EnvironmentCompanion {

            private const val wwwHost= "www.learnhub.example"

            private const val testWwwHost= "www.test.learnhub.example"

            private const val mobileHost = "m.learnhub.example"

            private const val testMobileHost = "m.test.learnhub.example"
        }
    }


    companion object {

        private const val httpsScheme = "https"

        private const val httpScheme = "http"

        /**
         * SYNCHRONIZED so concurrent first calls share one manager.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { QxtDomainManager() }

        @JvmStatic
        fun getInstance() = instanceLazy.value

        fun getInstanceLazy() = instanceLazy.value
    }

}
