/*
 * Uploads course resources on a dedicated handler thread and registers each with the server.
 * Callers call start, set lifecycleOwner, then send MSG_UPLOAD messages carrying a
 * ResourceViewModel, which handleMessage dispatches by resource type. Images and audio are first
 * uploaded as multipart files, and the returned originUrl is wrapped in a server record; text goes
 * straight to its record. Every record's JSON ends in submitResourceUrl. Each step writes the
 * resource's uploadState: Empty on start, Pending on success, Failure otherwise.
 */
package com.ximalaya.kidknowledge.service.weike.upload

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import com.google.gson.JsonObject
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.ximalaya.kidknowledge.bean.easycreatecourse.AudioResource
import com.ximalaya.kidknowledge.bean.easycreatecourse.ImageResource
import com.ximalaya.kidknowledge.bean.easycreatecourse.Resource
import com.ximalaya.kidknowledge.bean.easycreatecourse.TextResource
import com.ximalaya.kidknowledge.bean.easycreatecourse.server.ServerAudioResource
import com.ximalaya.kidknowledge.bean.easycreatecourse.server.ServerImageResource
import com.ximalaya.kidknowledge.network.ApiService
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.base.CourseContentAdapter
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel.CourseImageUploader
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel2.ResourceViewModel
import com.ximalaya.kidknowledge.utils.JsonUtils
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.util.Collections

class ResourceUploader : Handler.Callback {

    companion object {
        // Message type that carries a resource to upload
        const val MSG_UPLOAD = 0
        val TAG = ResourceUploader::class.java.simpleName
    }

    /**
     * Must be set before an upload message is handled; each upload path binds a chain to it, and
     * lateinit throws if it is unset.
     */
    lateinit var lifecycleOwner: LifecycleOwner
    /**
     * Both are set by start and cleared by release; the handler dispatches messages to
     * handleMessage on the thread's looper.
     */
    var handlerThread: HandlerThread? = null
    var handler: Handler? = null
    /**
     * Resources are added when their message is handled and removed only after addWeikeItem
     * returns ret 0, so a failed resource stays in the set. Synchronized because adds happen on
     * the upload thread and removals on the main thread.
     */
    private val uploadingResources = Collections.synchronizedSet(mutableSetOf<Resource>())

    /**
     * Created on first use, so the Retrofit manager is not touched until an upload runs.
     */
    private val retrofitService: ApiService by lazy { QxtRetrofitManager.instance.serverApi }

    // Work runs on the upload thread when it is available, otherwise on the IO scheduler
    private val scheduler: Scheduler
        get() = handlerThread?.looper?.let(AndroidSchedulers::from) ?: Schedulers.io()

    /**
     * True when no resource sits between its upload message and a successful submit.
     */
    fun isIdle(): Boolean {
        return uploadingResources.isEmpty()
    }

    /**
     * Null before start and after release, since the thread reference is cleared.
     */
    fun isHandlerThreadAlive(): Boolean? {
        return this.handlerThread?.isAlive
    }

    /**
     * Each call creates and starts a new thread and handler; the looper is ready once getLooper
     * returns, as HandlerThread waits for it.
     */
    fun start() {
        handlerThread = HandlerThread("upload weike resource")
        handlerThread?.start()
        handlerThread?.looper?.let {
            handler = Handler(it, this)
        }
    }

    /**
     * quit drops pending messages, and with handlerThread null the scheduler falls back to
     * Schedulers.io.
     */
    fun release() {
        handlerThread?.quit()
        handlerThread = null
        handler = null
    }

    /**
     * Runs on the upload thread. MSG_UPLOAD is reported handled even when obj is not a
     * ResourceViewModel; other what values return false so the Handler can fall back to its own
     * handleMessage.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_UPLOAD -> {
                msg.obj.let {
                    if (it is ResourceViewModel) {
                        handleUploadMessage(it)
                    }
                }
                return true
            }
        }
        return false
    }

    private fun handleUploadMessage(viewModel: ResourceViewModel) {
        val resource = viewModel.resource
        // Added before dispatch so isIdle reports busy at once; a resource of a type not matched
        // below stays in the set.
        uploadingResources.add(resource)

        when (resource) {
            is ImageResource -> {
                uploadImage(resource)
            }

            is AudioResource -> {
                uploadAudio(resource)
            }

            is TextResource -> {
                uploadText(resource)
            }
        }
    }

    private fun uploadAudio(b: AudioResource) {
        // uri must be non-null, or the !! throws on the upload thread before the chain exists.
        // Mapping runs on the subscribing thread.
        Single.just(b.uri!!)
                .map(AudioUriToPartMapper)
                .flatMap(Function<MultipartBody.Part, Single<JsonObject>> {
                    retrofitService.uploadAudio(it, RequestBody.create(MediaType.parse("text/plain"), "1"))
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AudioUploadStartConsumer(b))
                .subscribe(Consumer<JsonObject> { jsonObject ->
                    try {
                        // ret 0 means the file was stored; any other ret becomes a Failure with
                        // the server's msg and that ret as code. A missing field or malformed body
                        // throws and is caught below.
                        if (jsonObject.get("ret").asInt == 0) {
                            handleAudioUploadResult(jsonObject, b)
                        } else {
                            b.uploadState = createUploadState(jsonObject.get("msg")?.asString, jsonObject.get("ret").asInt)
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, Log.getStackTraceString(e))
                        b.uploadState = createUploadState(e.localizedMessage)
                    }
                }, Consumer<Throwable> {
                    Log.e(TAG, Log.getStackTraceString(it))

                    b.uploadState = createUploadState(it.localizedMessage)
                })
    }

    private fun handleAudioUploadResult(jsonObject: JsonObject, b: AudioResource) {
        // data must be an array whose first element holds originUrl; an empty array fails with
        // data size is 0.
        val result = jsonObject.get("data").asJsonArray

        if (result.size() > 0) {
            result.apply {
                val assetInfo = get(0)

                assetInfo.asJsonObject.get("originUrl").asString?.let {
                    // The ServerAudioResource record is built on the upload scheduler and
                    // submitted on the main thread.
                    Single.just(it)
                            .compose(AndroidLifecycle.createLifecycleProvider(lifecycleOwner).bindToLifecycle<String>())
                            .subscribeOn(scheduler)
                            .map(Function<String, String?> {
                                // Empty when courseId is null. Duration goes from milliseconds to
                                // whole seconds, truncated: 90500 ms gives 90.
                                b.courseId?.let { cid ->
                                    ServerAudioResource(cid, 3, it, b.durationMSec?.toDouble()?.div(1000)?.toInt(), b.rankId, b.reactPPTID).let {
                                        JsonUtils.JsonHelper.gson.toJson(it)
                                    }
                                } ?: ""
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer<String?> { content ->
                                if (!content.isNullOrEmpty()) {
                                    submitResourceUrl(content, b)
                                } else {
                                    b.uploadState = createUploadState("course is null")
                                }
                            }, Consumer<Throwable> {
                                Log.e(TAG, Log.getStackTraceString(it))

                                b.uploadState = createUploadState(it.localizedMessage)
                            })
                } ?: {
                    b.uploadState = createUploadState("originUrl is null")
                }()
            }
        } else {
            b.uploadState = createUploadState("data size is 0")
        }
    }

    private fun uploadText(b: TextResource) {
        // Text has no file to upload, so its record's JSON goes straight to submitResourceUrl; a
        // null from the mapper means courseId or content is missing.
        Single.just(b)
                .compose(AndroidLifecycle.createLifecycleProvider(lifecycleOwner).bindToLifecycle<TextResource>())
                .map(TextResourceJsonMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(TextUploadStartConsumer(b))
                .subscribe(Consumer<String?> { content ->
                    if (content != null) {
                        submitResourceUrl(content, b)
                    } else {
                        b.uploadState = createUploadState("course is null or content is null")
                    }
                }, Consumer<Throwable> {
                    b.uploadState = createUploadState(it.localizedMessage)
                })
    }

    private fun uploadImage(b: ImageResource) {
        // Set by ImageUriToPartMapper during map, before flatMap, so it holds the normalized
        // file's path when handleImageUploadResult reads it.
        var path: String? = null
        Single.just(b.uri!!)
                .compose(AndroidLifecycle.createLifecycleProvider(lifecycleOwner).bindToLifecycle<android.net.Uri>())
                .map(ImageUriToPartMapper {
                    path = it
                })
                .flatMap(Function<MultipartBody.Part, Single<JsonObject>> {
                    retrofitService.uploadPicture(it)
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(ImageUploadStartConsumer(b))
                .subscribe(Consumer<JsonObject> { jsonObject ->
                    try {
                        if (jsonObject.get("ret").asInt == 0) {
                            handleImageUploadResult(jsonObject, path, b)
                        } else {
                            b.uploadState = createUploadState(jsonObject.get("msg")?.asString, jsonObject.get("ret").asInt)
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, Log.getStackTraceString(e))
                        b.uploadState = createUploadState(e.localizedMessage)
                    }
                }, Consumer<Throwable> {
                    Log.e(TAG, Log.getStackTraceString(it))

                    // Only this handler keeps the throwable in the Failure, and only when it is an
                    // Exception.
                    b.uploadState = createUploadState(it.localizedMessage, null, it as? Exception)
                })
    }

    private fun handleImageUploadResult(jsonObject: JsonObject, path: String?, b: ImageResource) {
        val result = jsonObject.get("data").asJsonArray

        if (result.size() > 0) {
            result.apply {
                val assetInfo = get(0)

                assetInfo.asJsonObject.get("originUrl").asString?.let {
                    // Only the image bounds are needed, so the bitmap itself is not decoded
                    val options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true

                    // The bounds land in options.outHeight and outWidth, which become the record's
                    // height and width.
                    BitmapFactory.decodeFile(path, options)

                    // A null courseId skips the whole chain, and the run block below fails the
                    // resource with course is null.
                    b.courseId?.let { cid ->
                        ServerImageResource(cid, 6, it, b.rankId, b.reactPPTID, options.outHeight, options.outWidth)
                    }
                            ?.let { Single.just(it) }
                            ?.compose(AndroidLifecycle.createLifecycleProvider(lifecycleOwner).bindToLifecycle<ServerImageResource>())
                            ?.map(ImageResourceJsonMapper)
                            ?.subscribeOn(scheduler)
                            ?.observeOn(AndroidSchedulers.mainThread())
                            ?.subscribe(ImageUploadSuccessConsumer(it, options, this@ResourceUploader, path, b), ImageUploadErrorConsumer(it, options, this@ResourceUploader, path, b))
                            ?: run { b.uploadState = createUploadState("course is null") }
                } ?: {
                    b.uploadState = createUploadState("originUrl is null")
                }()
            }
        } else {
            b.uploadState = createUploadState("data size is 0")
        }
    }

    internal fun submitResourceUrl(content: String, b: Resource) {
        // On ret 0 it stores data.itemId on the resource, removes the resource from
        // uploadingResources and marks it Pending. Any other ret, a parse error or a network error
        // gives a Failure and leaves the resource in the set.
        retrofitService.addWeikeItem(content)
                .compose(AndroidLifecycle.createLifecycleProvider(lifecycleOwner).bindToLifecycle<JsonObject>())
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<JsonObject> { jsonObject ->
                    try {
                        b.uploadState = if (jsonObject.get("ret").asInt == 0) {
                            b.itemId = jsonObject.get("data").asJsonObject.get("itemId").asLong
                            uploadingResources.remove(b)
                            CourseContentAdapter.Result.Pending
                        } else {
                            createUploadState(jsonObject.get("msg")?.asString, jsonObject.get("ret").asInt)
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, Log.getStackTraceString(e))
                        b.uploadState = createUploadState(e.localizedMessage)
                    }
                }, Consumer<Throwable> {
                    Log.i(CourseImageUploader.TAG, Log.getStackTraceString(it))

                    b.uploadState = createUploadState(it.localizedMessage)
                })
    }

    /**
     * Every failure path builds its state here; the three fields default to null, so
     * createUploadState("x") gives a Failure with only a message.
     */
    internal fun createUploadState(msg: String? = null, code: Int? = null, e: Exception? = null): CourseContentAdapter.Result.Failure {
        val fail = CourseContentAdapter.Result.Failure()
        fail.code = code
        fail.message = msg
        fail.exception = e
        return fail
    }
}
