/*
 * Buffers user track events in memory and sends them as batched JSON uploads. push either sends
 * right away when isUploadImmediately is set, or queues events and calls onTrackElementChange.
 * That method drains the whole queue into one upload once it holds more than cacheSize events, or
 * once more than ten minutes have passed since the last upload. doUpload builds the cookie query
 * string and the request body, then posts them with the shared user agent on the io scheduler.
 * Errors are only printed.
 */
package com.ximalaya.kidknowledge.bean.usertrack

import android.os.Build
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.network.UserTrackRetrofitManager
import com.ximalaya.kidknowledge.utils.DeviceInfoUtil
import com.ximalaya.kidknowledge.utils.XiMaCookieManager
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.internal.schedulers.SingleScheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * 用户轨迹埋点信息管理
 */
class UserTrackManager private constructor() {

    private val singleScheduler = SingleScheduler()

    /**
     * The queue must exceed this threshold, not just reach it: with 10, the eleventh queued event
     * triggers an upload.
     */
    var cacheSize = DEFAULT_CACHE_SIZE

    var isUploadImmediately: Boolean = false

    /**
     * Stays null until the first upload, so the time rule cannot fire before then. It is set when
     * an upload starts, whether or not the request later succeeds.
     */
    private var lastUploadTime: Long? = null

    private val queue = LinkedBlockingQueue<UserTrack>()

    private val ua =
        XiMaCookieManager.Headers2.formatUserAgent("3.10.1", DeviceInfoUtil.getEncodedManufacturerUncached() ?: "", Build.VERSION.SDK_INT)

    val userTrackRetrofitManager: UserTrackRetrofitManager
        get() = UserTrackRetrofitManager.instance

    /**
     * Ten minutes expressed as milliseconds, which is 600000.
     */
    private val timeoutDuration: Long =
        DEFAULT_THREAD_POOL_SCHEDULE_DURATION.second.toMillis(DEFAULT_THREAD_POOL_SCHEDULE_DURATION.first)

    fun push(userTrack: UserTrack) {
        if (isUploadImmediately) {
            doUpload(listOf(userTrack))
        } else {
            queue.offer(userTrack)
            onTrackElementChange()
        }
    }

    /**
     * An empty list is ignored, so it neither uploads nor runs the size and time checks.
     */
    fun push(userTrackList: List<UserTrack>) {
        if (userTrackList.isNotEmpty()) {
            if (isUploadImmediately) {
                doUpload(userTrackList)
            } else {
                for (track in userTrackList) {
                    queue.offer(track)
                }
                onTrackElementChange()
            }
        }
    }

    private fun doUpload(dataList: List<UserTrack>) {
        lastUploadTime = System.currentTimeMillis()
        // A null query string becomes an empty string, so the zip below still emits a pair.
        val querySingle = Single.fromCallable<String> { XiMaCookieManager.INSTANCE.buildQueryString(false, MainApplication.getInstance()) ?: "" }
        // Builds a body shaped as {"sendTime": millis, "events": [...]}, with one element per
        // track in list order.
        val bodySingle = Single.fromCallable<JsonObject> {
            // 先把DataList里面的UserTrack转化为JsonObject 再用Gson将其转化为JsonArray
            val gson = Gson()
            val dataArray = ArrayList<JsonObject>(dataList.size)
            for (track in dataList) {
                dataArray.add(track.toJsonObject())
            }
            val jsonArray = gson.toJsonTree(dataArray)
            val jsonObject = JsonObject()
            jsonObject.addProperty(KEY_SEND_TIME, System.currentTimeMillis())
            jsonObject.add(KEY_EVENTS, jsonArray)
            jsonObject
        }
        Single.zip(querySingle, bodySingle, BiFunction { cookieStr: String, jsonStr: JsonObject -> cookieStr to jsonStr })
            .flatMap(Function { pair: Pair<String, JsonObject> -> userTrackRetrofitManager.userTrackApi.uploadStatistics(ua, pair.first, pair.second) })
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer {}, Consumer { it.printStackTrace() })
    }

    protected fun onTrackElementChange() {
        // Runs only when tracks are pushed, so an idle queue is never flushed by time alone.
        val shouldUpload: Boolean = if (queue.size > cacheSize) {
            true
        } else if (lastUploadTime != null && System.currentTimeMillis() - lastUploadTime!! > timeoutDuration) {
            true
        } else {
            false
        }
        if (shouldUpload) {
            // Moves every queued track into one batch before uploading, so the queue starts over
            // empty.
            val list = ArrayList<UserTrack>()
            for (e in queue) {
                val poll = queue.poll()
                list.add(poll)
            }
            doUpload(list)
        }
    }

    /**
     * Drops the queued tracks without uploading them.
     */
    fun clear() {
        queue.clear()
    }

    companion object {

        val instance: UserTrackManager by lazy { UserTrackManager() }

        private var DEFAULT_CACHE_SIZE = 10

        private var KEY_SEND_TIME = "sendTime"

        private var KEY_EVENTS = "events"

        private val DEFAULT_THREAD_POOL_SCHEDULE_DURATION = Pair(10L, TimeUnit.MINUTES)
    }
}
