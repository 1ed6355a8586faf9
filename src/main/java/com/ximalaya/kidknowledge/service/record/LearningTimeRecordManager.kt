/*
 * Keeps learning-time records in memory, saves them per user as one serialized file, and uploads
 * them to the server. Records come in through addRecords or readDiskCacheToMemory, which appends
 * saved records after the in-memory ones and skips any uuid already held. writeToLocalFile can
 * merge the saved file first, then writes the whole list. commit sends a snapshot of media records
 * with nonzero duration, split into books and lessons; on success it removes them from memory and
 * rewrites the file. commitTime uploads a single lesson's time on its own, with an MD5 signature.
 */
package com.ximalaya.kidknowledge.service.record

import android.content.Context
import com.google.gson.JsonObject
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.app.ServiceKeys
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.service.account.Account
import com.ximalaya.kidknowledge.service.account.AccountDelegate
import com.ximalaya.kidknowledge.service.record.bean.records.BookRecord
import com.ximalaya.kidknowledge.service.record.bean.records.LessonRecord
import com.ximalaya.kidknowledge.service.record.bean.records.MediaRecordObject
import com.ximalaya.kidknowledge.service.record.bean.records.RecordObject
import com.ximalaya.ting.android.opensdk.util.DigestUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.HashMap
import java.util.Vector
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Response

/**
 * 学习时间上报管理类
 * 非线程安全
 */
class LearningTimeRecordManager @JvmOverloads constructor(val version: String? = null) {

    /**
     * 用于暂存提交前的学习时长记录
     */
    private val recordList = Vector<RecordObject>()
    /**
     * Set true when commit starts. It is reset on an empty list, on success or on failure, so only
     * one upload runs at a time.
     */
    @Volatile var isCommitting = false // 是否正在提交
        private set

    /**
     * 将[readFromLocalFile]读取的数据添加到[recordList]前，去重
     */
    fun readDiskCacheToMemory(context: Context) {
        // Each in-memory record removes at most one saved entry with the same uuid. For example,
        // memory {a,b} and disk {b,c} gives a,b,c. Duplicates inside the disk list itself are
        // kept.
        val list = readFromLocalFile(context)?.toMutableList()
        if (list != null) {
            recordList.forEach { record ->
                val iterator = list.iterator()
                while(iterator.hasNext()) {
                    if (iterator.next().uuid == record.uuid) {
                        iterator.remove()
                        break
                    }
                }
            }
            recordList.addAll(list)
        }
    }

    /**
     * 异步读取本地数据到内存，合并去重
     */
    @JvmOverloads
    fun asyncReadDiskCacheToMemory(context: Context, finishCallback: ((LearningTimeRecordManager) -> Unit)? = null) {
        // Runs on the shared cached pool, so finishCallback is called on that pool thread, not the
        // main thread.
        CACHED_THREAD_POOL.execute {
            readDiskCacheToMemory(context)
            finishCallback?.invoke(this@LearningTimeRecordManager)
        }
    }

    @JvmOverloads
    fun asyncWriteToLocalFile(context: Context, shouldOverWrite: Boolean = false, successCallback: (() -> Unit)? = null, failedCallback: (() -> Unit)? = null) {
        CACHED_THREAD_POOL.execute {
            if (writeToLocalFile(context, shouldOverWrite)) {
                successCallback?.invoke()
            } else {
                failedCallback?.invoke()
            }
        }
    }

    @JvmOverloads
    fun asyncReadFromLocalFile(context: Context, successCallback: ((List<RecordObject>) -> Unit)? = null, failedCallback: (() -> Unit)? = null) {
        CACHED_THREAD_POOL.execute {
            val list = readFromLocalFile(context)
            // If no successCallback is given, failedCallback runs even when the read succeeded.
            if (list != null && successCallback != null) {
                successCallback(list)
            } else {
                failedCallback?.invoke()
            }
        }
    }

    /**
     * 尝试缓存未上传的学习时长记录至本地
     * 请异步访问
     * shouldOverWrite：是否直接写入文件，false表示将会先读取已缓存文件内容再进行一次去重操作，然后再存储至文件。若已确定该文件不存在则不需要开启
     */
    fun writeToLocalFile(context: Context, shouldOverWrite: Boolean = false): Boolean {
        val file = localFile(context) ?: return false
        // Without overwrite, records saved earlier but not in memory are merged in first, so the
        // write below does not lose them.
        if (!shouldOverWrite) {
            readDiskCacheToMemory(context) // 合并本地
        }
        try {
            // FileOutputStream truncates the file, and the whole Vector is written as one object.
            // use closes the stream before returning.
            ObjectOutputStream(FileOutputStream(file)).use { oos ->
                oos.writeObject(recordList)
                return true
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * 从本地文件获取尚未成功上传的学习时长记录
     * 请异步访问
     */
    fun readFromLocalFile(context: Context): List<RecordObject>? {
        val file = localFile(context) ?: return null
        try {
            // as? gives null if the stored object is not a List; element types are not checked. A
            // missing file raises FileNotFoundException, which is an IOException, so the method
            // returns null.
            ObjectInputStream(FileInputStream(file)).use { ois ->
                return ois.readObject() as? List<RecordObject>
            }
        } catch (e: IOException) {
        }
        return null
    }

    fun addRecords(vararg record: RecordObject) {
        recordList.addAll(record)
    }

    fun addRecords(recordList: List<RecordObject>) {
        this.recordList.addAll(recordList)
    }

    fun removeRecords(vararg records: RecordObject) {
        recordList.removeAll(records)
    }

    fun removeRecords(recordList: List<RecordObject>) {
        this.recordList.removeAll(recordList)
    }

    fun clearRecords() {
        recordList.clear()
    }

    /**
     * 非线程安全，同时只能进行一次上传操作
     * @return true表示本次操作可能成功或已有本次操作，false表示本次操作必定失败
     */
    @JvmOverloads
    fun commit(dealUnstopStateDatas: Boolean = false, onSuccess: ((List<RecordObject>?) -> Unit)? = null, onFailed: (() -> Unit)? = null): Boolean {
        // A second call while a request is in flight returns false and sends nothing.
        if (isCommitting) {
            return false
        }
        isCommitting = true

        val jsonObject = JSONObject()
        val bookArray = JSONArray()
        val lessonArray = JSONArray()
        // A snapshot, so records added during the request are not removed when it succeeds.
        val uploadingList = recordList.toMutableList()

        // With nothing to send, onSuccess(null) runs at once on the calling thread, and no request
        // is made.
        if (uploadingList.isEmpty()) {
            onSuccess?.invoke(null)
            isCommitting = false
            return true
        }

        // 过滤无用数据
        val pureRecords = uploadingList.filter {
            // Only MediaRecordObject entries with nonzero duration are kept. Everything else is
            // left out of the payload.
            if(it is MediaRecordObject) {
                it.duration != 0
            } else { false }
        }

        pureRecords.forEach {
            if (it is MediaRecordObject) {
                // Records whose getState() is 5 are always sent. Others are sent only when
                // dealUnstopStateDatas is true, and are otherwise kept in memory for a later
                // commit.
                if (it.getState() == 5 || dealUnstopStateDatas) {
                    if (it is BookRecord) {
                        bookArray.put(it.toAdaptedJsonObject())
                    } else if (it is LessonRecord) {
                        lessonArray.put(it.toAdaptedJsonObject())
                    }

                }
            }
        }

        jsonObject.put("books", bookArray)
        jsonObject.put("lessons", lessonArray)

        // A null version is sent as an empty string. The timestamp is in milliseconds.
        val postMap = hashMapOf("records" to jsonObject.toString(), "version" to (version ?: ""), "timestamp" to System.currentTimeMillis().toString())

        QxtRetrofitManager.getInstance().serverApi.syncStudyRecordsData(postMap)
                .observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(Consumer<Response<JsonObject>> {
                    // Removes the snapshot, including records that were filtered out, but keeps
                    // records not sent because of their state.
                    recordList.removeAll(uploadingList.filter { it !is MediaRecordObject || it.duration == 0 || it.getState() == 5 || dealUnstopStateDatas })
                    // Overwrite is true because memory now holds every record not yet uploaded, so
                    // no merge is needed.
                    asyncWriteToLocalFile(MainApplication.getInstance().applicationContext, true)
                    onSuccess?.invoke(uploadingList)
                    isCommitting = false
                }, Consumer<Throwable> {
                    it.printStackTrace()
                    onFailed?.invoke()
                    isCommitting = false
                })

        return true
    }

    @JvmOverloads
    fun commitTime(corid: Long?, time: Long?, lessonid: Long?) {

        // A null time still goes through. Only zero or negative values are skipped.
        if (time != null && time <= 0) return // 非正时长不上传

        // Null ids are written into the JSON text as the literal null.
        val sig = "{\"lessons\":[{\"corpId\":$corid,\"studyTime\":$time,\"lessonId\":$lessonid}]}"

        val timeRecordMap = HashMap<String, String>()
        timeRecordMap["recordJson"] = sig
        // The signature is the uppercased MD5 hex of "recordJson=" plus the exact JSON text sent,
        // joined with the secret parameter.
        val signature = DigestUtils.md5Hex("recordJson=$sig&secret=YOUR_SIGN_SECRET").toUpperCase()
        timeRecordMap["signature"] = signature

        // The response is ignored and errors are only printed, so nothing is retried or cached.
        QxtRetrofitManager.getInstance().serverApi.uploadStudyTime(timeRecordMap)
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer<JsonObject> {
                }, Consumer<Throwable> {
                    it.printStackTrace()
                })
    }

    private fun localFile(context: Context): File? {
        val service = MainApplication.getInstance().getService<AccountDelegate>(ServiceKeys.accountKey)
        val account: Account = service?.currentAccount ?: return null
        account.userInfo ?: return null
        // The file is named after the uid. For example, uid 123 gives "123.learntimecache" in
        // filesDir. With no account or userInfo, localFile returns null, so reads and writes do
        // nothing.
        val uid = service.currentAccount?.userInfo?.uid
        return File(context.filesDir, "$uid." + FILE_APPEND_NAME_DATA_FILE)
    }

    companion object {
        const val FILE_APPEND_NAME_DATA_FILE = "learntimecache"
        /**
         * One unbounded cached pool, shared by all instances, runs every async read and write.
         */
        private val CACHED_THREAD_POOL = Executors.newCachedThreadPool()
    }
}
