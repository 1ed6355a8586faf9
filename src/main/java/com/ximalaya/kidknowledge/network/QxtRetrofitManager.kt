/*
 * Builds one OkHttpClient with cookie and user-agent network interceptors, then builds a fresh
 * Retrofit and ApiService over it on each request for an API. Its JSON converter checks the "ret"
 * field of each parsed response. Three error codes post a message to a main-thread handler, which
 * logs the user out, clears cookies and opens LoginActivity at most once per 2000 ms. init must
 * run before instance or getInstance, or the lateinit read throws.
 */
package com.ximalaya.kidknowledge.network

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.app.ServiceKeys
import com.ximalaya.kidknowledge.network.error.ServerErrorCode
import com.ximalaya.kidknowledge.network.rx.adapter.RxCacheCallAdapter
import com.ximalaya.kidknowledge.network.converter.JsonConverterFactory
import com.ximalaya.kidknowledge.network.converter.RequestConverterFactory
import com.ximalaya.kidknowledge.pages.login.LoginActivity
import com.ximalaya.kidknowledge.service.account.AccountDelegate
import com.ximalaya.kidknowledge.service.cookie.ICookieSyncManager
import com.ximalaya.kidknowledge.utils.XiMaCookieManager
import com.ximalaya.kidknowledge.utils.CookieInterceptor
import com.ximalaya.kidknowledge.utils.json.JsonHelper
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

/**
 * RetrofitManager单例类
 */
class QxtRetrofitManager private constructor(mServerEnvironment: ServerEnvironment) : BaseApiClient(mServerEnvironment) {
    /**
     * cookie拦截器，延迟实例化
     */
    private val setCookieInterceptor by lazy { CookieInterceptor(MainApplication.getInstance()) }
    private val xiMaCookieManager by lazy { XiMaCookieManager.INSTANCE }
    /**
     * Replaced as a whole by addInterceptor; ApiService objects created before a replacement keep
     * the older client.
     */
    private var client: OkHttpClient
    /**
     * Bound to the main looper, so the logout runs on the main thread whichever thread parsed the
     * response.
     */
    private val logoutHandler = ForceLogoutHandler()

    /**
     * Lenient Gson for callers; the converter in createRetrofit builds its own Gson from
     * JsonHelper instead.
     */
    val gson: Gson = GsonBuilder()
            .setLenient()
            .create()



    override fun createOkHttpClient(): OkHttpClient {
        return client
    }


    /**
     * Network interceptors run in the order added: setCookieInterceptor, then the cookie header,
     * then the user agent.
     */
    init {
        val otherHeaderInterceptor = object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val originalRequest = chain.request()
                val request = originalRequest.newBuilder()
                val buildQueryString = xiMaCookieManager.buildQueryString(false, MainApplication.getInstance())
                // addHeader appends rather than replaces, and a null query string still yields an
                // empty cookie header on every request.
                if (buildQueryString != null) {
                    request.addHeader("cookie", buildQueryString)
                } else {
                    request.addHeader("cookie", "")
                }

                return chain.proceed(request.build())
            }
        }
        client = OkHttpClient.Builder().apply {
            readTimeout(readTimeout.value, readTimeout.unit)
            writeTimeout(writeTimeout.value, writeTimeout.unit)
            connectTimeout(connectTimeout.value, connectTimeout.unit)
            addNetworkInterceptor(setCookieInterceptor)
            addNetworkInterceptor(otherHeaderInterceptor)
            addNetworkInterceptor(UserAgentInterceptor)
        }.build()
    }

    /**
     * Synchronized, so two concurrent calls cannot both copy the same client and lose one of the
     * added interceptors.
     */
    @Synchronized
    fun addInterceptor(interceptor: Interceptor?) {
        client?.let {
            val okHttpClient = it.newBuilder()
            // contains uses equals, so adding an interceptor that is already present leaves the
            // list unchanged.
            if (!okHttpClient.interceptors().contains(interceptor)) {
                okHttpClient.addInterceptor(interceptor)
            }
            client = okHttpClient.build()
        }
    }

    override fun createRetrofit(): Retrofit {
        // LONG_OR_DOUBLE turns untyped JSON numbers into Long when integral and Double otherwise,
        // for example 3 to 3L and 3.5 to 3.5.
        val jsonFactory = JsonConverterFactory(JsonHelper.gsonInstance.newBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create())
        // A body that is not a JSON object makes asJsonObject throw here.
        jsonFactory.responseCallback = { responseStr ->
            val json = JsonHelper.jsonParser.parse(responseStr)
            val retObj = json.asJsonObject.get("ret")
            val originRet = retObj?.asInt
            //如果ret！=0，使用拦截器处理，强制登出
            if (originRet != 0) {
                // A missing "ret" gives null, which is not 0, but errorCode stays null and matches
                // no case below, so no logout occurs.
                val errorCode = if (originRet != null) {
                    ServerErrorCode.getErrorByCode(originRet)
                } else {
                    null
                }
                // Only these three codes force a logout; every other non-zero ret is left to the
                // caller.
                if (errorCode is ServerErrorCode.LoginAtOtherDevice
                    || errorCode is ServerErrorCode.NotLogin
                    || errorCode is ServerErrorCode.DimissionedUserCanNotLoginAtThisEnterprise
                ) {
                    logoutHandler.postLogout(errorCode?.description)
                }
            }
        }

        // Retrofit asks converter factories in the order they were added, so
        // RequestConverterFactory is consulted before the JSON factory.
        val retrofit = Retrofit.Builder()
                .client(createOkHttpClient())
                .baseUrl(domainManager.getBaseUrl())
                .addConverterFactory(RequestConverterFactory())
                .addConverterFactory(jsonFactory)
                .addCallAdapterFactory(RxCacheCallAdapter.RxCacheCallAdapterFactory())
                .build()

        return retrofit
    }

    /**
     * 服务器端接口
     */
    fun getServerApi(): ApiService {
        // Every call builds a new Retrofit and a new proxy over the current client, so callers
        // that want reuse must keep the result.
        return createRetrofit().create(ApiService::class.java)
    }

    /**
     * getApiService, serverApi and apiService all return the same result as getServerApi.
     */
    fun getApiService(): ApiService = getServerApi()

    /** Kotlin callers read the API as a property as well. */
    @get:JvmName("serverApiProperty")
    val serverApi: ApiService
        get() = getServerApi()

    /**
     * JvmName keeps each property getter from clashing on the JVM with the function of the same
     * getter name.
     */
    @get:JvmName("apiServiceProperty")
    val apiService: ApiService
        get() = getServerApi()

    private class ForceLogoutHandler : Handler(Looper.getMainLooper()) {
        // Read and written only in handleMessage, which runs on the main looper.
        private var lastLogoutTime = 0L

        companion object {
            const val MSG_LOGOUT = 1
            const val DEBOUNCE_MS = 2000
        }

        // Example: a logout at 10000 ms blocks a message at 11500 ms (1500 < 2000) but not one at
        // 12000 ms.
        fun isDebouncing() = System.currentTimeMillis() - lastLogoutTime < DEBOUNCE_MS

        // Callable from any thread; the description travels as the message's obj.
        fun postLogout(message: String?) {
            obtainMessage(MSG_LOGOUT, message)
                    .sendToTarget()
        }

        // An account or cookie service that is not registered casts to null and is skipped.
        private fun logout(message: String?) {
            MainApplication.getInstance().apply {
                (getService(ServiceKeys.accountKey) as AccountDelegate?)?.logout()
                (getService(ServiceKeys.cookieKey) as ICookieSyncManager?)?.clearAll()
                try {
                    Toast.makeText(MainApplication.getInstance(), message
                            ?: "账户状态异常，请重新登陆", Toast.LENGTH_LONG).show()
                    val intent = Intent(this, LoginActivity::class.java).apply {
                        // NEW_TASK lets the activity start from the application context, and
                        // CLEAR_TASK drops the existing back stack.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    }
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(MainApplication.getInstance(), message
                            ?: "账户状态异常，请重新登陆", Toast.LENGTH_LONG).show()
                }
            }
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg?.what == MSG_LOGOUT && !isDebouncing()) {
                // The timestamp is set before logout runs, so messages arriving within the next
                // 2000 ms are ignored.
                lastLogoutTime = System.currentTimeMillis()
                logout(msg.obj as? String)
            }
        }
    }

    companion object {
        /**
         * Assigned only by init; reading it before init throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var sharedInstance: QxtRetrofitManager

        /**
         * Renamed so the property getter does not clash with the static getInstance function.
         */
        @get:JvmName("instance")
        val instance: QxtRetrofitManager
            get() = sharedInstance

        @JvmStatic
        fun getInstance(): QxtRetrofitManager = sharedInstance

        // 连接读写超时时间
        val readTimeout = Timeout(16, TimeUnit.SECONDS)
        val writeTimeout = Timeout(16, TimeUnit.SECONDS)
        val connectTimeout = Timeout(16, TimeUnit.SECONDS)

        /**
         * Calling init again replaces the shared instance, while earlier references keep the old
         * one.
         */
        fun init( manager: ServerEnvironment) {
            sharedInstance = QxtRetrofitManager(manager)
        }
    }

    class Timeout(var value: Long, var unit: TimeUnit)

    private object UserAgentInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request().newBuilder()
                    .apply {
                        removeHeader("User-agent")
                        addHeader("user-agent", UserAgent.getUserAgent())
                        // OkHttp header names are case-insensitive and header replaces every
                        // same-named value, so one User-agent value remains.
                        header("User-agent", UserAgent.getUserAgent())
                    }.build()
            return chain.proceed(request)
        }
    }
}
