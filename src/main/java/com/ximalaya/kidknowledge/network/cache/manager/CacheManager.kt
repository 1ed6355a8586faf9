/*
 * CacheManager wraps CacheDao operations in RxJava types, so each query, insert or delete runs
 * only when the returned stream is subscribed. The DAO is looked up again from the application's
 * storage service on every access. Lookups match a stored request's JSON together with the user id
 * and enterprise id, or match the primary key. Deletes go through one helper that fails when no
 * DAO is available.
 */
package com.ximalaya.kidknowledge.network.cache.manager

import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.app.ServiceKeys
import com.ximalaya.kidknowledge.bean.user.UserInfo
import com.ximalaya.kidknowledge.network.cache.Cache
import com.ximalaya.kidknowledge.storage.LocalStorage
import com.ximalaya.kidknowledge.storage.databases.CacheDao
import com.ximalaya.kidknowledge.utils.json.JsonHelper as Gsons

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

import okhttp3.Request

import retrofit2.Response

/**
 * Description: 操作查询Cache的数据访问对象CacheDao的工具类,⚠️注意线程
 */
class CacheManager {
    companion object {
        /**
         * `by lazy` creates one shared instance on first use, with synchronized initialization by
         * default.
         */
        val INSTANCE: CacheManager by lazy { CacheManager() }
    }

    /**
     * The getter is null when the storage service returns null, so every caller must handle a
     * missing DAO.
     */
    private val cacheDao: CacheDao?
        get() = (MainApplication.getInstance().getService(ServiceKeys.storageKey) as LocalStorage?)
                ?.getDao(Cache::class.java)

    fun update(cache: Cache<*>): Completable {
        // When the DAO is null the action does nothing and the Completable still completes.
        return Completable.fromAction { cacheDao?.update(cache) }
    }

    fun <T> addCache(userInfo: UserInfo, response: Response<*>): Single<Long> {
        // Builds a Cache from the response and the user, then stores it by insert-or-replace.
        return addCache(Cache<T>(response, userInfo))
    }


    /**
     * 获取某一条缓存记录
     */
    fun <T> getCache(userInfo: UserInfo, request: Request): Maybe<Cache<T>> = getCache<T>(userInfo, Gsons.gsonInstance.toJson(request))

    /**
     * The user's uid and enterpriseId become the lookup keys alongside the request JSON.
     */
    fun <T> getCache(userInfo: UserInfo, reqJsonStr: String): Maybe<Cache<T>> {
        return getCache(userInfo.uid, userInfo.enterpriseId, reqJsonStr)
    }

    /**
     * `as? Cache<T>` checks only that the row is a Cache, not its type argument T.
     */
    fun <T> getCache(userId: Long, enterpriseId: Long, reqJsonStr: String): Maybe<Cache<T>> {
        return Maybe.fromCallable {
            try {
                // The table's unique index keeps one row for each user, company and request.
                return@fromCallable cacheDao?.queryBuilder()?.where(
                        CacheDao.Properties.reqJsonStr.eq(reqJsonStr),
                        CacheDao.Properties.enterpriseId.eq(enterpriseId),
                        CacheDao.Properties.userId.eq(userId)
                )?.build()?.unique()?.let { return@let it as? Cache<T> }
            } catch (e: Exception) {
                // A query exception is logged, then the Maybe completes empty instead of
                // signalling an error.
                e.printStackTrace()
            }
            return@fromCallable null
        }
    }

    fun <T> getCache(id: Long): Maybe<Cache<T>> {
        return Maybe.fromCallable {
            try {
                // Looks up a single row by its primary key id.
                return@fromCallable cacheDao?.queryBuilder()
                        ?.where(CacheDao.Properties.id.eq(id))
                        ?.build()
                        ?.unique()
                        ?.let {
                            return@let it as? Cache<T>
                        }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return@fromCallable null
        }
    }

    /**
     * Emits the row id from insertOrReplace; a null DAO yields null, which RxJava 2 turns into an
     * error.
     */
    fun addCache(cache: Cache<*>): Single<Long> = Single.fromCallable { cacheDao?.insertOrReplace(cache) }

    /**
     * Substring match: "abc" matches "xabcx", "abcx" and "xabc". The first pattern alone already
     * covers all three, and any % or _ in the argument acts as a wildcard.
     */
    fun getCaches(likeRequestJson: String): Single<List<Cache<*>>> {
        return Single.create<List<Cache<*>>> {
            var list: List<Cache<*>>?
            try {
                list = cacheDao
                        ?.queryBuilder()
                        ?.whereOr(CacheDao.Properties.reqJsonStr.like("%$likeRequestJson%"),
                                CacheDao.Properties.reqJsonStr.like("$likeRequestJson%"),
                                CacheDao.Properties.reqJsonStr.like("%$likeRequestJson"))
                        ?.build()
                        ?.list()
            } catch (e: Exception) {
                e.printStackTrace()
                // A failed query emits an empty list, while a missing DAO ends with an error.
                list = emptyList()
            }
            if (list != null) {
                it.onSuccess(list)
            } else {
                it.onError(NullPointerException("List is Null."))
            }
        }
    }

    /**
     * 获取所有的缓存数据
     */
    fun <T> getAll(): Single<List<Cache<T>>> {
        // With a null DAO the cast of null to a non-null List throws, so the Single fails.
        return Single.fromCallable { cacheDao?.loadAll() as List<Cache<T>> }
    }

    /**
     * deleteInTx removes every listed row in one transaction.
     */
    fun delete(cacheList: List<Cache<*>>) = completableByNullableDao(cacheDao) { it.deleteInTx(cacheList) }

    fun delete(cache: Cache<*>) = completableByNullableDao(cacheDao) { it.delete(cache) }

    fun delete(l: Long) = completableByNullableDao(cacheDao) { it.deleteByKey(l) }

    fun deleteAll() = completableByNullableDao(cacheDao) { it.deleteAll() }

    /**
     * Dao为空时以NullPointerException结束
     */
    private fun completableByNullableDao(dao: CacheDao?, function: (CacheDao) -> Unit): Completable = Completable
            .create {
                // `dao` is read when delete is called, not when the Completable is subscribed.
                if (dao != null) {
                    function(dao)
                    it.onComplete()
                } else {
                    it.onError(NullPointerException("Cache Dao is NUll"))
                }
            }
}
