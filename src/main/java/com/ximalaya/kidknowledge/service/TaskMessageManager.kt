/*
 * Polls the server for the latest notice on a single-thread scheduler and rebroadcasts the first
 * one inside the app. The broadcast uses LocalBroadcastManager with ACTION_RECEIVE_MESSAGE and
 * carries the Message in EXTRA_MESSAGE. start replaces any live executor and schedules the shared
 * RequestTask after a 5 second delay, then every pollIntervalSeconds. Each tick skips the request
 * when the app is in the background, the account service is missing or the user is logged out. The
 * request runs on the IO scheduler, and responses and errors are handled on the main thread.
 */
package com.ximalaya.kidknowledge.service

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.JsonObject
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.app.ServiceKeys
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.service.account.AccountDelegate
import com.ximalaya.kidknowledge.utils.AppForegroundMonitor
import com.ximalaya.kidknowledge.utils.JsonUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

object TaskMessageManager {

    private var executor :ScheduledThreadPoolExecutor? = null
    /**
     * RequestTask is a single object, so every executor reuses the same runnable; lazy only defers
     * the lookup until the first start.
     */
    private val requestMessageTaskLazy = lazy { RequestTaskProvider.getRequestTask() }

    /**
     * Only start reads this value, so a new interval takes effect on the next start call.
     */
    @Volatile
    private var pollIntervalSeconds = 60L

    fun setPollIntervalSeconds(pollIntervalSeconds: Long) {
        this.pollIntervalSeconds = pollIntervalSeconds
    }

    fun getPollIntervalSeconds(): Long {
        return this.pollIntervalSeconds
    }

    /**
     * Shuts down a live executor first, so calling start twice still leaves one polling task.
     */
    fun start() {
        if (executor != null && !executor!!.isShutdown) {
            stop()
        }
        executor = ScheduledThreadPoolExecutor(1)
        executor?.executeExistingDelayedTasksAfterShutdownPolicy = false
        //进来让他有一次5秒延时
        executor?.scheduleAtFixedRate(getRequestMessageTask(), 5, pollIntervalSeconds, TimeUnit.SECONDS)
    }

    /**
     * Returns early only if the executor is already shut down; otherwise shutdown stops future
     * ticks, since delayed tasks are not kept.
     */
    fun stop() {
        if (executor != null && executor!!.isShutdown) {
            return
        }
        executor?.shutdown()
    }

    private fun getRequestMessageTask() = requestMessageTaskLazy.value

    /**
     * Looked up from the application's service registry on each access; a null result makes a poll
     * tick do nothing.
     */
    val account: AccountDelegate?
    get() =MainApplication.getInstance().getService(ServiceKeys.accountKey)

    /**
     * 系统消息
     */
    class Message(val noticeId: Long?, val title: String?, val status: Int?, val content: String?, val link: String?, val openLinkType: Int?): Parcelable {

        // Reads fields in the same order writeToParcel writes them. Null numbers were written as
        // -1, so they come back as -1 rather than null.
        constructor(parcel: Parcel) : this(
                parcel.readLong(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt()) {
        }

        override fun writeToParcel(parcel: Parcel?, flags: Int) {
            // Primitive parcel writes cannot hold null, so -1 stands in for a missing number.
            parcel?.writeLong(noticeId?:-1L)
            parcel?.writeString(title)
            parcel?.writeInt(status?:-1)
            parcel?.writeString(content)
            parcel?.writeString(link)
            parcel?.writeInt(openLinkType?:-1)
        }

        override fun describeContents(): Int {
            return 0
        }

        // Parcelable requires a creator named CREATOR so the Message can travel as an Intent
        // extra.
        companion object CREATOR : Parcelable.Creator<Message> {
            override fun createFromParcel(parcel: Parcel): Message {
                return Message(parcel)
            }

            override fun newArray(size: Int): Array<Message?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Receivers must register for this action on the local broadcast manager to get notices.
     */
    const val ACTION_RECEIVE_MESSAGE = "action.recivemessage"
    const val EXTRA_MESSAGE= "extra.message"

    /*
     **维护异步变量
     */
    private object RequestTaskProvider {
        fun getRequestTask(): Runnable = RequestTask

        private object RequestTask : Runnable {
            override fun run() {
                // A skipped tick sends nothing and waits for the next period.
                if (AppForegroundMonitor.isForeground) {
                    val acc = account ?: return
                    if (acc.isLoggedIn()) {
                        // Asks for page 0 with 10 items, but only the first item is used.
                        QxtRetrofitManager.getInstance().serverApi.listLatestNotices(0, 10)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(ResponseHandler, ErrorHandler)

                    }
                }
            }

            object ResponseHandler: Consumer<Any> {

                override fun accept(t: Any?) {
                    val jo = t as JsonObject
                    handleResponse(jo)
                }

                /**
                 * A missing "data" key, a non-array value or an empty array throws inside the try
                 * and leaves msg null, so nothing is sent. Example: {"data":[]} broadcasts
                 * nothing.
                 */
                private fun handleResponse(jo: JsonObject) {
                    var msg :JsonObject? = null
                    try {
                        val arrayMsg= jo.get("data").asJsonArray
                        msg = arrayMsg.first().asJsonObject
                    }catch (e: Exception){
                    }
                    msg?.let { jsonObject ->
                        val messageObj = JsonUtils.gson.fromJson(jsonObject,Message::class.java)
                        messageObj?.let {
                            val manager = LocalBroadcastManager.getInstance(MainApplication.getInstance())
                            val intent = Intent()
                            intent.action = ACTION_RECEIVE_MESSAGE
                            intent.putExtra(EXTRA_MESSAGE, messageObj)
                            // The broadcast stays inside the app process.
                            manager.sendBroadcast(intent)
                        }
                    }
                }

            }
            /**
             * Errors are only logged; polling goes on because each tick subscribes anew.
             */
            object ErrorHandler : Consumer<Any> {

                override fun accept(t: Any?) {
                    val e = t as Throwable
                    logError(e)
                }

                private fun logError(e: Throwable) {
                    Log.e(TaskMessageManager.javaClass.simpleName, Log.getStackTraceString(e))
                }
            }
            }
        }
}
