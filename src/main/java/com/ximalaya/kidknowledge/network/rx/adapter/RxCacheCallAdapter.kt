/*
 * Turns Retrofit calls declared as Observable of ResponseWrapper or TypeWrapper into a
 * cache-then-network stream. For a logged-in user, a cached response for the same request is
 * emitted first, flagged local. Then the call runs, a successful result is saved to the cache, and
 * the network result is emitted flagged not local. The factory hands every other Rx return type to
 * the stock RxJava2 factory.
 */
package com.ximalaya.kidknowledge.network.rx.adapter

import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.app.ServiceKeys
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper
import com.ximalaya.kidknowledge.network.cache.manager.CacheManager
import com.ximalaya.kidknowledge.network.cache.wrapper.CacheWrapper
import com.ximalaya.kidknowledge.network.cache.wrapper.ResponseWrapper
import com.ximalaya.kidknowledge.network.cache.wrapper.TypeWrapper
import com.ximalaya.kidknowledge.service.account.AccountDelegate

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Single
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import kotlin.LazyThreadSafetyMode

import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * 后续改进建议：
 *      最好可以根据登录状态选择GET请求是否要进行缓存，这样用户登录才加入缓存
 * */
internal class RxCacheCallAdapter(private val returnType: Type, private val isResponse: Boolean) : CallAdapter<Any, Any> {

    private var cacheChecked = false

    /**
     * Fetched once from the application. When it is null, or no user is logged in, both the cache
     * lookup and the save are skipped.
     */
    private val accountProvider: AccountDelegate?

    init {
        accountProvider = MainApplication.getInstance().getService(ServiceKeys.accountKey) as AccountDelegate?
    }

    override fun adapt(call: Call<Any>?): Any {
        if (call == null) throw NullPointerException()
        val any: Any = Observable.create(ObservableOnSubscribe<Any> {
            val emitter = it.serialize()

            val request = call.request()
            val userModel = accountProvider?.account?.userInfo

            var cached = false
            if (userModel != null) {
                try {
                    // For Observable<TypeWrapper<User>>, returnType here is TypeWrapper<User>, so
                    // the cached entry is decoded as User. cached becomes true only when an entry
                    // was found and emitted.
                    cached = CacheManager.INSTANCE.getCache<Any>(userModel, request).blockingGet()?.run {
                        this.getResponse((returnType as ParameterizedType).actualTypeArguments[0])?.let { response ->
                            emitter.onNext(createWrapper(true, isResponse, response))
                            true
                        }
                    } ?: false
                } catch (e: Exception) {
                    // A failed cache read is only logged, and the network request still runs.
                    e.printStackTrace()
                }
            }

            val response = try {
                // A Retrofit Call can be executed only once, so each subscription runs a fresh
                // clone. Resubscribing therefore repeats the request.
                call.clone().execute()
            } catch (e: Exception) {
                // The cached flag tells subscribers whether cached data was already delivered
                // before this failure.
                emitter.onError(CachedExceptionWrapper(cached, null, e))
                return@ObservableOnSubscribe
            }

            // Only successful (2xx) responses are stored. The save runs on the io scheduler, but
            // blockingGet makes this subscription wait for it before the network result is
            // emitted.
            if (userModel != null && isSuccessful(response)) {
                try {
                    saveToCache(response)?.subscribeOn(io.reactivex.schedulers.Schedulers.io())?.blockingGet()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // The network result follows any cached emission, so a subscriber can see two items,
            // local first.
            emitter.onNext(createWrapper(false, isResponse, response))
            emitter.onComplete()
        })
        return any
    }

    /**
     * ResponseWrapper keeps the whole Retrofit Response. TypeWrapper keeps only the body, which is
     * null for a non-2xx response or when reading it throws.
     */
    private fun createWrapper(local: Boolean, isResponse: Boolean, response: Response<*>): CacheWrapper {
        return if (isResponse) {
            ResponseWrapper(local, response)
        } else{
            var data: Any? = null
            try {
                data = response.body()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            TypeWrapper(local, data)
        }
    }

    protected fun isSuccessful(response: Response<*>): Boolean {
        return response.isSuccessful
    }

    /**
     * Returns null when no user is logged in at save time, and the caller's safe-call chain then
     * skips saving.
     */
    protected fun saveToCache(result: Response<*>): Single<Long>? {
        accountProvider?.account?.userInfo?.run {
            return CacheManager.INSTANCE.addCache<Any>(this, result)
        }

        return null
    }

    /**
     * Tells Retrofit to convert the body into the wrapper's type argument, for example User for
     * TypeWrapper<User>.
     */
    override fun responseType(): Type {
        return (returnType as ParameterizedType).actualTypeArguments[0]
    }


    class RxCacheCallAdapterFactory : CallAdapter.Factory() {

        /**
         * Created at most once per factory and used for every return type this adapter does not
         * take over.
         */
        private val rxJava2Factory: RxJava2CallAdapterFactory by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RxJava2CallAdapterFactory.create()
        }

        /**
         * Returning null lets Retrofit try its other factories. Single, Completable, Maybe and
         * Flowable go to RxJava2. An Observable goes to RxJava2 too, unless its element's raw type
         * is one of the two wrappers.
         */
        override fun get(returnType: Type?, annotations: Array<Annotation>?, retrofit: Retrofit?): CallAdapter<*, *>? {
            returnType?.run {
                if (this !is ParameterizedType) {
                    return null
                }

                val rawType = getRawClass(returnType)

                var checkRawType = false
                var observableType = false
                for (tempRawType in arrayOf(Single::class.java, Completable::class.java, Maybe::class.java, Flowable::class.java, Observable::class.java)) {
                    if (rawType == tempRawType) {
                        checkRawType = true
                        observableType = (rawType == Observable::class.java)
                        break
                    }
                }
                if (!checkRawType) {
                    return null
                }

                if (!observableType) {
                    return rxJava2Factory.get(returnType, annotations, retrofit)
                }

                val observableGenericType = (returnType as ParameterizedType).actualTypeArguments[0]
                val rawObservableType = getRawClass(observableGenericType)

                // ResponseWrapper asks for the full Response, and TypeWrapper asks for only the
                // body.
                return if (rawObservableType == ResponseWrapper::class.java) {
                    RxCacheCallAdapter(observableGenericType, true)
                } else if (rawObservableType == TypeWrapper::class.java) {
                    RxCacheCallAdapter(observableGenericType, false)
                } else {
                    rxJava2Factory.get(returnType, annotations, retrofit)
                }
            }
            return null
        }

        companion object {
            /**
             * Exposes CallAdapter.Factory's protected getRawType, for example Observable for
             * Observable<TypeWrapper<User>>.
             */
            fun getRawClass(type: Type): Class<*> {
                return getRawType(type)
            }
        }
    }
}
