/*
 * Reports app activation to the growth server once per app version, then sends update reports
 * while the IMEI or OAID was missing. start or refresh compares the stored activated version code
 * with the current one. A mismatch sends an activate request; otherwise an update is queued on the
 * main handler if an identifier was missing. Requests are built on a single-thread executor from
 * ParamProvider data: the User-Agent goes in a header, and the params carry RSA-encrypted JSON of
 * the device fields plus an MD5 signature. The activating, pendingUpdate, noImei and noOaid flags
 * tie these steps together, and nothing is sent until start has supplied a provider.
 */
package com.ximalaya.ting.android.xmgrowth

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.google.gson.Gson
import com.ximalaya.ting.android.encryptservice.EncryptUtil
import com.ximalaya.ting.android.xmutil.BaseDeviceUtil
import com.ximalaya.ting.android.xmutil.LogUtil
import com.ximalaya.ting.android.xmutil.Md5Util
import com.ximalaya.ting.httpclient.HttpConfig
import com.ximalaya.ting.httpclient.HttpManager
import com.ximalaya.ting.httpclient.ResponseHandler
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object GrowthManager {
    private const val TAG = "XmGrowthManager"
    /**
     * Delay between activation retries scheduled by scheduleRetryInternal.
     */
    private const val ACTIVATE_DELAY_MS = 2000L
    /**
     * Delay before an update request queued by checkVersionInternal.
     */
    private const val RETRY_DELAY_MS = 3000L
    /**
     * Retry budget for a fresh activation. Starting at 4, retries run with 3, 2, 1 and 0, so at
     * most four retries follow the first attempt.
     */
    private const val SOURCE_RETRY = 4

    /**
     * These what codes let removeMessages cancel a queued retry or update without touching other
     * messages.
     */
    private const val MSG_ACTIVATE = 100
    private const val MSG_CHECK_VERSION = 101

    private var initialized = false
    /**
     * Holds the application context weakly.
     */
    private var appContext: WeakReference<Context>? = null
    private var paramProvider: ParamProvider? = null
    /** 当前激活环境模式，取值为 [ActivateMode] 的常量 */
    @ActivateMode
    var mode: Int = ActivateMode.ONE

    val context: Context?
        get() = appContext?.get()

    /**
     * Set after an accepted activation when the device had no valid IMEI (only before Android Q)
     * or no OAID. Only a successful update clears these flags. While either is set, a check with
     * an unchanged version queues an update.
     */
    private var noImei: Boolean = false
    private var noOaid: Boolean = false
    /**
     * True from the start of an activation until any response callback runs. A check that arrives
     * in the meantime sets pendingUpdate instead of sending.
     */
    private var activating: Boolean = false
    private var pendingUpdate: Boolean = false
    private var executor: ThreadPoolExecutor? = null
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    private fun init(context: Context) {
        // Later calls are ignored, so the context and HTTP config come from the first caller only.
        if (initialized) return
        initialized = true
        appContext = WeakReference(context.applicationContext)
        HttpManager.getInstance().setConfig(HttpConfig.getInstance(context))
    }

    private fun ensureExecutor() {
        // Recreated when missing or shut down. Its one thread runs requests in submission order
        // and exits after 10 s idle.
        if (executor == null || executor!!.isShutdown) {
            executor = ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, LinkedBlockingQueue())
            executor!!.allowCoreThreadTimeOut(true)
        }
    }

    fun start(context: Context, paramProvider: ParamProvider) {
        init(context)
        this.paramProvider = paramProvider
        checkVersionInternal(context)
    }

    fun refresh(context: Context) {
        init(context)
        checkVersionInternal(context)
    }

    private fun checkVersionInternal(context: Context) {
        val currentVersionCode = BaseDeviceUtil.getVersionCode(context)
        // The stored code defaults to -1, so a device that has never activated always differs from
        // the current version and activates.
        val deviceInfoVersionCode = GrowthPreferences.getInstance().getInt(
            "activated_version_code", -1
        )
        // An in-flight activation takes priority. The check is replayed if it succeeds, or a fresh
        // activation starts if it fails.
        if (activating) {
            pendingUpdate = true
        } else if (deviceInfoVersionCode != currentVersionCode) {
            activateInternal(context, SOURCE_RETRY)
        } else if (activating || noImei || noOaid) {
            // Dropping any queued update first means repeated checks within three seconds send
            // only one update.
            mainHandler.removeMessages(MSG_CHECK_VERSION)
            val msg = Message.obtain(mainHandler, Runnable { runUpdateInternal(context) })
            msg.what = MSG_CHECK_VERSION
            mainHandler.sendMessageDelayed(msg, RETRY_DELAY_MS)
        }
    }

    private fun activateInternal(context: Context, source: Int) {
        // Without a provider from start, nothing is sent and no flags change.
        val provider = paramProvider ?: return
        pendingUpdate = false
        activating = true
        // Cancels any queued retry so it cannot start a second activation alongside this one.
        mainHandler.removeMessages(MSG_ACTIVATE)
        ensureExecutor()
        // Captured now and stored only after the server accepts the request.
        val versionCode = BaseDeviceUtil.getVersionCode(context)
        executor?.execute {
            val deviceInfo = provider.getParams()
            val handler = object : ResponseHandler<String?, String>() {
                override fun onSuccess(httpStatus: Int, s: String?) {
                    activating = false
                    var accepted = false
                    var exception: Exception? = null
                    if (s != null) {
                        try {
                            // Only a JSON body whose ret field is 0 counts as accepted. A missing
                            // ret defaults to -1, and a non-JSON body throws and is logged.
                            val ret = JSONObject(s).optInt("ret", -1) == 0
                            if (ret) {
                                // 服务端已受理，之后的异常不再触发重试
                                accepted = true
                                GrowthPreferences.getInstance().putInt("activated_version_code", versionCode)
                                // On Android Q and later noImei is always false. On earlier
                                // versions it is true unless the provider gave a valid IMEI.
                                noImei = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                                    !BaseDeviceUtil.isValidImei(deviceInfo.imei)
                                noOaid = deviceInfo.oaid.isNullOrEmpty()
                                // A check deferred during this activation runs now. It may queue
                                // an update or, if the version changed in the meantime, activate
                                // again.
                                if (pendingUpdate) {
                                    checkVersionInternal(context)
                                }
                            }
                        } catch (e: Exception) {
                            exception = e
                        }
                    }
                    if (exception != null) {
                        LogUtil.logException(exception)
                    }
                    // A null body, a ret other than 0, or a parse failure before acceptance counts
                    // as a failure and uses the remaining retry budget.
                    if (!accepted) {
                        scheduleRetryInternal(context, source)
                    }
                    LogUtil.log(TAG, "active onSuccess " + s + " hasIMEI: " + !noImei + " hasOAID: " + !noOaid)
                }

                override fun onResponse(code: Int, s: String?) {
                    activating = false
                    // A deferred check restarts activation at once with a full retry budget
                    // instead of waiting for a delayed retry.
                    if (pendingUpdate) {
                        activateInternal(context, SOURCE_RETRY)
                    } else {
                        scheduleRetryInternal(context, source)
                    }
                    LogUtil.log(TAG, "active onFailure " + s)
                }

                override fun onError(e: Exception?) {
                    activating = false
                    if (pendingUpdate) {
                        activateInternal(context, SOURCE_RETRY)
                    } else {
                        scheduleRetryInternal(context, source)
                    }
                    LogUtil.log(TAG, "active onError " + e)
                }
            }
            HttpManager.getInstance().newRequest(GrowthUrls.activeUrl)
                .headers(buildHeadersInternal(provider))
                .params(buildParamsInternal(context, provider, deviceInfo))
                .send(handler)
        }
    }

    private fun scheduleRetryInternal(context: Context, source: Int) {
        // Retries stop once source reaches 0. Each retry calls activateInternal 2 s later with
        // source reduced by one.
        if (source > 0) {
            val msg = Message.obtain(mainHandler, Runnable { activateInternal(context, source - 1) })
            msg.what = MSG_ACTIVATE
            mainHandler.sendMessageDelayed(msg, ACTIVATE_DELAY_MS)
        }
    }

    /**
     * A successful update can only clear noImei or noOaid, never set them. Failures are only
     * logged and are not retried.
     */
    private fun runUpdateInternal(context: Context) {
        val provider = paramProvider ?: return
        pendingUpdate = false
        ensureExecutor()
        executor?.execute {
            val deviceInfo = provider.getParams()
            val handler = object : ResponseHandler<String?, String>() {
                override fun onSuccess(httpStatus: Int, s: String?) {
                    try {
                        val ret = s != null && JSONObject(s).optInt("ret", -1) == 0
                        if (ret) {
                            // Mirrors the activation rule: Q and later never need an IMEI, while
                            // earlier versions need a valid one.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                noImei = false
                            } else if (BaseDeviceUtil.isValidImei(deviceInfo.imei)) {
                                noImei = false
                            }
                            if (!deviceInfo.oaid.isNullOrEmpty()) {
                                noOaid = false
                            }
                        }
                    } catch (e: Exception) {
                        LogUtil.logException(e)
                    }
                    LogUtil.log(TAG, "update onSuccess " + s + " hasIMEI: " + !noImei + " hasOAID: " + !noOaid)
                }

                override fun onResponse(code: Int, s: String?) {
                    LogUtil.log(TAG, "update onFailure " + s)
                }

                override fun onError(e: Exception?) {
                    LogUtil.log(TAG, "update onError " + e)
                }
            }
            HttpManager.getInstance().newRequest(GrowthUrls.updateUrl)
                .headers(buildHeadersInternal(provider))
                .params(buildParamsInternal(context, provider, deviceInfo))
                .send(handler)
        }
    }

    /**
     * 请求头：Accept 与接入方提供的 User-Agent。
     */
    private fun buildHeadersInternal(provider: ParamProvider): Map<String, String> {
        return LinkedHashMap<String, String>().apply {
            put("Accept", "*/*")
            put("user-agent", provider.getUserAgent())
        }
    }

    private fun buildParamsInternal(context: Context, provider: ParamProvider, deviceInfo: DeviceInfo): Map<String, String> {
        // Fills bundleId and userAgent into the provider's DeviceInfo when they are empty. This
        // only takes effect before that object's first getParams call, because its map is cached.
        if (deviceInfo.bundleId.isNullOrEmpty()) {
            deviceInfo.bundleId = context.packageName
        }
        if (deviceInfo.userAgent.isNullOrEmpty()) {
            deviceInfo.userAgent = provider.getUserAgent()
        }
        val encryptedParam = encryptParam(context, deviceInfo)
        val signature = buildSignature(context, deviceInfo)
        return LinkedHashMap<String, String>().apply {
            put("param", encryptedParam)
            put("signature", signature)
            put("deviceType", "android")
            // command goes only into these outer params. It is not part of getParams, so it is
            // neither encrypted nor signed.
            if (!deviceInfo.command.isNullOrEmpty()) {
                put("command", deviceInfo.command!!)
            }
        }
    }

    private fun encryptParam(context: Context, deviceInfo: DeviceInfo): String {
        val encryptUtil = EncryptUtil.getInstance(context)
        // A missing key or a failed encryption yields an empty param value rather than an error.
        val rsaKey = encryptUtil.getPrivacyStr(context, "growth_rsa_key") ?: return ""
        val json = Gson().toJson(deviceInfo.getParams())
        val encrypted = encryptUtil.rsaEncryptByPublicKey(json, rsaKey)
        return encrypted ?: ""
    }

    private fun buildSignature(context: Context, deviceInfo: DeviceInfo): String {
        // Keys are sorted in their original case, before the lowercasing below.
        val sortedParams = deviceInfo.getSortedParams()
        val sb = StringBuilder()
        // Builds key=value& pairs in sorted order, then appends the signing key. For example,
        // appId=7 and model=Pixel give appId=7&model=Pixel& followed by the key.
        for ((key, value) in sortedParams) {
            sb.append("$key=$value&")
        }
        val signatureKey = EncryptUtil.getInstance(context).getPrivacyStr(context, "growth_signature_key") ?: ""
        sb.append(signatureKey)
        // The whole string, key included, is lowercased with the root locale before MD5.
        val raw = sb.toString().lowercase(Locale.ROOT)
        return Md5Util.md5(raw)
    }
}
