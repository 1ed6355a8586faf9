/*
 * Builds identity values sent with requests. The singleton INSTANCE gathers device, app, account,
 * channel, network and COID values into an ordered map, and buildQueryString joins them as
 * key=value; pairs. Headers2.buildHeaders puts that string in the cookie header beside the two
 * user-agent headers. COID is read again on every call from the cookie service's cookie for the
 * base URL. The companion's domains is shared mutable state that CookieInterceptor can replace.
 */
package com.ximalaya.kidknowledge.utils

import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.Pair
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.app.ServiceKeys
import com.ximalaya.kidknowledge.channel.ChannelHolder
import com.ximalaya.kidknowledge.config.AppConstants
import com.ximalaya.kidknowledge.network.QxtDomainManager
import com.ximalaya.kidknowledge.service.account.AccountDelegate
import com.ximalaya.kidknowledge.service.cookie.ICookieSyncManager
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.NetworkUtils
import java.util.Locale

/**
 * Builds the cookie and header values that are sent with requests.
 */
class XiMaCookieManager private constructor() {

    @Retention(AnnotationRetention.SOURCE)
    public annotation class SourceRetention

    companion object {
        const val FLAG_1 = 1

        const val FLAG_2 = 2

        const val FLAG_4 = 4

        const val FLAG_5 = 5

        const val KEY_COOKIE = "cookie"

        const val KEY_DEVICE = "device"

        const val KEY_CHANNEL = "channel"

        const val KEY_IMPL = "impl"

        const val KEY_OS_VERSION = "osversion"

        const val KEY_XUM = "XUM"

        const val KEY_C_OPER = "c-oper"

        const val KEY_NET_MODE = "net-mode"

        const val KEY_RES = "res"

        const val KEY_MANUFACTURER = "manufacturer"

        const val COOKIE_PREFIX = "x_xmly_"

        const val KEY_COID = "COID"

        val INSTANCE: XiMaCookieManager by lazy { XiMaCookieManager() }

        /**
         * Starts with the test and production API hosts. getDomainSuffixes prefixes each entry
         * with a dot, so a.com gives .a.com.
         */
        var domains = arrayOf(
            QxtDomainManager.Environment.TestEnvironment.apiHost,
            QxtDomainManager.Environment.ProductionEnvironment.apiHost,
        )

        fun getDomainSuffixes(): List<String> {
            return domains.map { domain -> ".$domain" }
        }
    }

    /**
     * Written into the two dynamic key names: with 4, buildDeviceKey gives "4&_device" and
     * buildTokenKey gives "4&_token".
     */
    var retryCount = 4

    /**
     * Values are of mixed types (Uri, Int, String), and buildQueryString relies on their toString.
     * A missing MAC address, carrier, network label or COID falls back to an empty string.
     */
    fun buildParams(context: Context) = mapOf(
        KEY_DEVICE to Uri.parse(DeviceInfoUtil.getDeviceToken(context)),
        buildDeviceKey() to Uri.parse(buildAppVersionTag(context)),
        buildTokenKey() to (buildUidParam().let(Uri::parse) ?: ""),
        KEY_CHANNEL to ChannelHolder.currentChannelLazy.id,
        KEY_IMPL to context.applicationContext.packageName,
        KEY_OS_VERSION to Build.VERSION.SDK_INT,
        KEY_XUM to (DeviceInfoUtil.getMacAddress(context) ?: ""),
        KEY_C_OPER to (Uri.encode(NetworkUtils.getCarrierOperator(context)) ?: ""),
        KEY_NET_MODE to (NetworkUtils.getNetworkType(context).label ?: ""),
        KEY_MANUFACTURER to DeviceInfoUtil.getEncodedManufacturerUncached(),
        KEY_RES to DeviceInfoUtil.getScreenResolution(context),
        KEY_COID to (getCoid() ?: ""),
    )

    /**
     * Returns null only for an empty map, and buildParams always supplies twelve entries. With
     * skipNullValues false, every pair is appended in insertion order, each ending with ";", e.g.
     * "device=abc;channel=x;".
     */
    fun buildQueryString(skipNullValues: Boolean = true, context: Context): String? {
        val parameters = buildParams(context)
        val builder = StringBuilder()
        when {
            parameters.isEmpty() -> return null
            else -> for ((key, value) in parameters)
                when {
                    !skipNullValues || value != null -> builder.append("$key=$value;")
                }
        }
        return builder.toString()
    }

    /**
     * Splits the base URL's cookie on ";", takes the last piece containing COID and returns the
     * text after its first "=". For "a=1; COID=x=y" it returns "x=y"; it is null when the service,
     * cookie or piece is absent.
     */
    private fun readCoid(): String? {
        return (MainApplication.getInstance().getService("cookie") as ICookieSyncManager?)?.let {
            val cookie0 = it.getCookie(QxtDomainManager.getInstance().getBaseUrl())

            cookie0?.split(";")
                ?.lastOrNull { piece -> piece.contains(KEY_COID) }
                ?.split("=", limit = 2)?.get(1)
        }
    }

    /**
     * Joins uid and COID with "&" through string templates. A missing account gives an empty uid,
     * and a null COID appears as the text null, so uid 123 with no COID cookie yields "123&null".
     */
    private fun buildUidParam() =
        "${(MainApplication.getInstance()
            .getService(ServiceKeys.accountKey) as AccountDelegate?)?.currentAccount?.userInfo?.uid ?: ""}&${getCoid()}"

    fun getUidParam() = buildUidParam()

    fun getCoid() = readCoid()

    private fun buildDeviceKey() = "$retryCount&_device"

    private fun buildTokenKey() = "$retryCount&_token"

    /**
     * Both branches share the layout flag&_device=android&token&3.10.1 and differ only in the
     * leading flag: 1 when AppConstants.ENABLED, else 4. For token abc, the first gives
     * "1&_device=android&abc&3.10.1".
     */
    fun buildDeviceHeader(context: Context): String =
        if (AppConstants.ENABLED)
            "$FLAG_1&_device=android&"
                .plus(DeviceInfoUtil.getDeviceToken(context))
                .plus("&3.10.1")
        else
            "$FLAG_4&_device=android&"
                .plus(DeviceInfoUtil.getDeviceToken(context))
                .plus("&3.10.1")

    // platform & deviceToken & version
    private fun buildAppVersionTag(context: Context): String =
        "android&".plus(DeviceInfoUtil.getDeviceToken(context))
            .plus("&3.10.1")

    /**
     * Holds header key names and default header construction only, with no instance state.
     */
    class Headers2 {

        companion object {
            const val KEY_COOKIE_HEADER = "cookie"
            const val KEY_X_USER_AGENT = "x-user-agent"
            const val KEY_USER_AGENT = "user-agent"

            /**
             * defined format [qxt_%s(%s,Android%d)]
             * @param appVersion eg:1.0.0
             * @param deviceName eg:xiaomi,oppo
             * @param osVersion SDK level of the device
             */
            fun formatUserAgent(
                appVersion: String,
                deviceName: String,
                osVersion: Int
            ): String {
                // Locale.US keeps the SDK number in ASCII digits whatever the device locale. For
                // example, ("1.0.0", "xiaomi", 30) gives qxt_1.0.0(xiaomi,Android30).
                return String.format(
                    Locale.US, "qxt_%s(%s,Android%d)",
                    appVersion,
                    deviceName,
                    osVersion
                )
            }

            /**
             * default headers
             */
            fun buildHeaders(): List<Pair<String, String?>> {
                // The order is fixed: user-agent, then x-user-agent, then cookie. The cookie value
                // comes from buildQueryString with skipNullValues false, so every parameter is
                // included.
                return ArrayList<Pair<String, String?>>().apply {
                    add(
                        Pair(
                            KEY_USER_AGENT,
                            formatUserAgent(
                                "3.10.1",
                                DeviceInfoUtil.getEncodedManufacturerUncached() ?: "",
                                Build.VERSION.SDK_INT
                            )
                        )
                    )

                    add(
                        Pair(
                            KEY_X_USER_AGENT,
                            DeviceInfoUtil.getBilyUserAgent(MainApplication.getInstance())
                        )
                    )

                    add(
                        Pair(
                            KEY_COOKIE_HEADER,
                            XiMaCookieManager.INSTANCE.buildQueryString(
                                false,
                                MainApplication.getInstance().applicationContext
                            )
                        )
                    )
                }
            }
        }
    }
}
