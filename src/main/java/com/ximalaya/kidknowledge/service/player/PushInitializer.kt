/*
 * Sets up push registration and routes its callbacks. init builds a PushInitConfig from the
 * channel, device info, the current account's uid and the keys. It passes that config to
 * XmPushManager together with a supplier that adds cookie and header values to requests, then
 * registers the intent service. initAsync runs init on the thread pool and runs an optional
 * callback only if init succeeds. A flag makes overlapping init calls fail. Separate calls attach
 * a login listener that pushes uid changes and a click handler that opens URLs through
 * RouterActivity.
 */
package com.ximalaya.kidknowledge.service.player

import android.content.Context
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.app.ServiceKeys
import com.ximalaya.kidknowledge.channel.ChannelHolder
import com.ximalaya.kidknowledge.config.AppConstants
import com.ximalaya.kidknowledge.service.account.Account
import com.ximalaya.kidknowledge.service.account.AccountDelegate
import com.ximalaya.kidknowledge.service.router.RouterActivity
import com.ximalaya.kidknowledge.utils.DeviceInfoUtil
import com.ximalaya.kidknowledge.utils.ThreadPoolHelper
import com.ximalaya.kidknowledge.utils.XiMaCookieManager
import com.ximalaya.ting.android.kidknowledge.account.Account2
import com.ximalaya.ting.android.xmpushservice.PushClickListener
import com.ximalaya.ting.android.xmpushservice.PushInitConfig
import com.ximalaya.ting.android.xmpushservice.PushParamsSupplier
import com.ximalaya.ting.android.xmpushservice.XmPushManager
import okhttp3.OkHttpClient
import okhttp3.Request

object PushInitializer {

    /**
     * Volatile so isInitializing sees the latest value from any thread; it is set under the lock
     * in init and cleared in its finally block.
     */
    @Volatile
    private var initializing: Boolean = false
    /**
     * 是否正在初始化
     */
    fun isInitializing(): Boolean {
        return initializing
    }

    /**
     * Reports XmPushManager's isRegisterStarted flag rather than probing a live connection.
     */
    fun isConnected() = XmPushManager.getInstance().isRegisterStarted

    fun init(context: Context, client: OkHttpClient? = null) {
        // Checking and setting the flag in one synchronized block stops two threads from both
        // passing; the second caller throws instead of waiting.
        synchronized(this) {
            if (initializing) {
                throw RuntimeException("An Initing operation is already in process.")
            }
            initializing = true
        }
        try {
            val config = buildConfig(context)
            val callback = createCallback(context)
            XmPushManager.getInstance().setConfig(config, callback)
            XmPushManager.getInstance().registerGeTuiIntentService(context)
        } finally {
            initializing = false
        }
    }

    fun initAsync(context: Context, client: OkHttpClient? = null, runnable: Runnable? = null) {
        // 在异步线程中初始化 push
        ThreadPoolHelper.getInstance().execute(InitTask(context, client, runnable))
    }

    /**
     * 点击推送时通过 RouterActivity 打开对应链接
     */
    fun registerRouterHandler() {
        setHandler(RouterMessageHandler)
    }

    fun setHandler(handler: PushClickListener) {
        XmPushManager.getInstance().setClickListener(handler)
    }

    fun start(context: Context) {
        // Uses uid 0, the same value buildConfig falls back to when no user is known.
        startDelayed(context, 0L)
    }

    fun startDelayed(context: Context, uid: Long) {
        // Despite the name, nothing is delayed: the uid goes straight to setUid.
        XmPushManager.getInstance().setUid(context, uid)
    }

    fun bindAccount(context: Context) {
        // The safe cast means that if the service is absent or not an AccountDelegate, no listener
        // is attached and nothing fails.
        val accountService = MainApplication.getInstance().getService(ServiceKeys.accountKey) as? AccountDelegate
        accountService?.apply {
            addAccountListener(LoginStateListener(context))
        }
    }

    private fun createCallback(context: Context): PushParamsSupplier {
        return PushRequestProvider(context);
    }

    private fun buildConfig(context: Context): PushInitConfig {
        val config = PushInitConfig()
        config.deviceBrand = ChannelHolder.currentChannelLazy.name
        config.appVersion = "3.10.1"
        config.packageName = context.packageName
        config.deviceToken = DeviceInfoUtil.getDeviceToken(context)
        config.deviceBrand = DeviceInfoUtil.getEncodedManufacturerUncached()
        config.isDebug = true
        config.manufacturer = DeviceInfoUtil.getEncodedManufacturerUncached()
        // Channels that are not online get environment 2, and online channels get 1.
        if (!ChannelHolder.currentChannelLazy.isOnline) {
            config.environment = 2
        } else {
            config.environment = 1
        }
        val accountService: AccountDelegate? = MainApplication.getInstance().getService(ServiceKeys.accountKey) as? AccountDelegate
        val account = accountService?.currentAccount
        val userInfo = account?.userInfo
        // Falls back to 0 when the service, account or user info is missing.
        config.uid = userInfo?.uid ?: 0L

        //获得appKey
        config.pushAppKey = ApiKeys.getAppKey()
        config.pushAppSecret = ApiKeys.getAppSecret()
        // A non-numeric app id such as "abc" becomes 0 instead of throwing.
        config.appId = AppConstants.AppInfo.getAppId().toLongOrNull() ?: 0L
        config.appKey = AppConstants.AppInfo.getAppKey()
        return config
    }

    private class PushRequestProvider(private val context: Context) : PushParamsSupplier {
        override fun attachParams(builder: Request.Builder, key: String): Request.Builder {
            // A null cookie string becomes an empty value, so the Cookie header is always added.
            val cookieString = XiMaCookieManager.INSTANCE.buildQueryString(true, context)
            builder.addHeader("Cookie", cookieString ?: "")
            return builder
        }

        override fun getHeaders(): Map<String, String> {
            // A new map is built on each call; a null device id is stored as an empty string.
            val headersMap = object : HashMap<String, String>() {
                init {
                    put("channel", MainApplication.getInstance().channel)
                    put("device", "android")
                    put("deviceId", DeviceInfoUtil.getDeviceId(context) ?: "")
                    put("version", "3.10.1")
                }
            }
            return headersMap
        }
    }

    /**
     * 登录状态改变回调
     */
    private class LoginStateListener(val context: Context) : com.ximalaya.ting.android.kidknowledge.account.AccountChangeListener<Account2> {
        override fun onAccountChanged(oldAccount: Account2?, newAccount: Account2?) {
            // Assumes any non-null Account2 received here is an Account.
            onLoginStateChanged(oldAccount as Account?, newAccount as Account?)
        }

        fun onLoginStateChanged(oldAccount: Account?, newAccount: Account?) {
            // A null or logged-out account resets the push uid to 0 via start.
            if (newAccount == null || !newAccount.isLogin) {
                PushInitializer.start(context)
            } else {
                // -1 marks a missing user info; for example, a logged-in account without userInfo
                // yields -1 and falls back to start, so uid 0.
                val uid = newAccount.userInfo?.uid ?: -1L
                if (uid != -1L) {
                    PushInitializer.startDelayed(context, uid)
                } else {
                    PushInitializer.start(context)
                }
            }
        }
    }

    private class InitTask(
        private val context: Context,
        private val client: OkHttpClient?,
        private val runnable: Runnable?
    ) : Runnable {
        override fun run() {
            // Catches every failure, including the "already in process" error from init, and the
            // return skips runnable, so it runs only after a successful init.
            try {
                PushInitializer.init(context, client)
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }
            runnable?.run()
        }
    }

    private object RouterMessageHandler : PushClickListener {
        /**
         * A singleton, so repeated registerRouterHandler calls install the same listener instance.
         */
        override fun onClickUrl(url: String) {
            RouterActivity.open(null, url)
        }
    }
}
