package com.ximalaya.kidknowledge.network

import android.net.Uri
import com.ximalaya.kidknowledge.channel.ChannelHolder

class QXTDomainManager private constructor() : ServerEnvironment() {

    /**
     * Fixed once per instance from the channel's online flag; online builds get production hosts.
     */
    var environment =
            if (ChannelHolder.currentChannelLazy.isOnline) Environment2.ProductionEnvironment
            else Environment2.TestEnvironment



    /**
     * Returns the scheme string itself, e.g. "https" for the default scheme.
     */
    override fun getScheme(): String {
        return scheme.apiHost
    }

    override fun getHost(): String {
        return environment.apiHost
    }


    fun getSecureBaseUrl(): String {
        return localServer() ?: "https://${environment.webHost}"
    }

    fun setScheme(scheme: Scheme) {
        this.scheme = scheme
    }

    private var scheme: Scheme = Scheme.HttpsScheme.instance

    fun getSchemeType() = scheme

    private val webHostLazy = lazy { "www.learnhub.example" }
    private val weikeQxtUrlHost by webHostLazy

    fun getApiBaseUrl(): String =
        localServer()?.let { "$it/" } ?: when (environment) {
            Environment2.TestEnvironment -> "http://mobile.test.audiohub.example/"
            Environment2.ProductionEnvironment -> "${scheme.apiHost}://mobile.audiohub.example/"
        }



    /**
     * Reads the singleton's environment, not this instance's. URLs with no host, such as relative
     * paths, always return false.
     */
    fun isQxtHost(url: String): Boolean {
        val uri = Uri.parse(url)
        val host = uri.host
        if (host != null) {
            val manager = instance
            return when (manager.environment) {
                Environment2.ProductionEnvironment -> host == Environment2.ProductionEnvironment.apiHost || host == manager.weikeQxtUrlHost
                Environment2.TestEnvironment -> host == Environment2.TestEnvironment.apiHost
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

        class HttpScheme private constructor() : Scheme("http") {

            companion object {

                val instance = HttpScheme()
            }
        }

        class HttpsScheme private constructor() : Scheme("https") {

            companion object {

                val instance = HttpsScheme()
            }
        }
    }


    /**
     * 各环境对应的 API host 与 web host
     */
    sealed class Environment2(val apiHost: String, val webHost: String) {

        object TestEnvironment : Environment2(testWwwHost, testMobileHost)

        object ProductionEnvironment : Environment2(wwwHost, mobileHost)

        companion object EnvironmentCompanion {

            private const val wwwHost= "www.learnhub.example"

            private const val testWwwHost= "www.test.learnhub.example"

            private const val mobileHost = "m.learnhub.example"

            private const val testMobileHost = "m.test.learnhub.example"
        }
    }


    companion object QxtDomainManagerCompanion {

        private const val httpsScheme = "https"

        private const val httpScheme = "http"

        /**
         * SYNCHRONIZED so concurrent first calls share one manager.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { QXTDomainManager() }

        val instance by instanceLazy
    }

}
