/*
 * Holds the state of a course-creation screen: the current Course, the list of resource items
 * shown to the user, and the recorder obtained from a bound service. An added resource goes
 * through addListItem, which hooks its state events, appends it to the observed list, stamps the
 * course id and posts it to the upload manager's handler while uploading is active.
 * RecorderServiceConnection fills in the binder and recorder asynchronously after
 * bindRecorderService, so both stay null until the service connects. Course edits and server
 * requests are returned as RxJava Singles and run when the caller subscribes.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.presenter

import android.app.Activity
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.IBinder
import android.os.Message
import com.google.gson.JsonObject
import com.ximalaya.kidknowledge.bean.easycreatecourse.AudioResource
import com.ximalaya.kidknowledge.bean.easycreatecourse.Course
import com.ximalaya.kidknowledge.bean.easycreatecourse.CreateCourseRecorder
import com.ximalaya.kidknowledge.bean.easycreatecourse.ImageResource
import com.ximalaya.kidknowledge.bean.easycreatecourse.PPT
import com.ximalaya.kidknowledge.bean.easycreatecourse.Resource
import com.ximalaya.kidknowledge.bean.easycreatecourse.Tag
import com.ximalaya.kidknowledge.bean.easycreatecourse.TextResource
import com.ximalaya.kidknowledge.network.NetworkManager
import com.ximalaya.kidknowledge.network.QXTServerApi
import com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.resource.state.ResourceStateEvent
import com.ximalaya.kidknowledge.pages.easycreatecourse.item.AudioListItem
import com.ximalaya.kidknowledge.pages.easycreatecourse.item.ListItem
import com.ximalaya.kidknowledge.service.recorder.CreateCourseRecorderService
import com.ximalaya.kidknowledge.service.weike.upload.EasyCourseFileUploadManager
import com.ximalaya.kidknowledge.utils.json.JsonHelper as Gsons
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class EasyCreateCourseViewModel : ViewModel() {


    /**
     * Chooses which Resource subclass createResource builds.
     */
    sealed class ResourceType {
        object AudioType : ResourceType()
        object TextType : ResourceType()
        object ImageType : ResourceType()
    }

    /**
     * Id given to the next created resource; createResource increments it after each use, so ids
     * run 0, 1, 2 for this ViewModel.
     */
    var resourceId: Long = 0

    private val courseLiveData = MutableLiveData<Course>()
    /**
     * List of items the UI observes; it is re-emitted on every add and on every resource state
     * change.
     */
    private val resWrapperLiveData = MutableLiveData<MutableList<ListItem>>()

    var recorderBinder: CreateCourseRecorderService.Binder? = null

    private var serviceBound = false

    /**
     * Taken from the binder on connect and cleared on disconnect; null before the service
     * connects.
     */
    private var recorder: CreateCourseRecorder? = null

    private val serviceConnection = RecorderServiceConnection()

    val uploadManager: EasyCourseFileUploadManager by lazy { EasyCourseFileUploadManager() }
    private val serverApi: QXTServerApi by lazy { NetworkManager.getNetworkManager().getApiClient().getServerApi() }

    fun getCourseData(): MutableLiveData<Course> {
        return courseLiveData
    }

    fun getResWrapperData(): MutableLiveData<MutableList<ListItem>> {
        return resWrapperLiveData
    }

    fun getRecorder(): CreateCourseRecorder? {
        return recorder
    }

    /**
     * onErrorListener receives error events from every resource added through addListItem;
     * onBinderReadyListener may receive null when the connected binder is not a
     * CreateCourseRecorderService.Binder.
     */
    var onErrorListener: ((errCode: Int, errMsg: String, ex: Exception?) -> Unit)? = null
    var onBinderReadyListener: ((binder: CreateCourseRecorderService.Binder?) -> Unit)? = null
    var onDisconnectListener: (() -> Unit)? = null

    /**
     * Builds the resource with the current resourceId and then increments it, e.g. resourceId 3
     * gives AudioResource(3) and leaves 4. The cast to T is unchecked, so T must match type; a
     * mismatch fails with ClassCastException where the result is used as T.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Resource> createResource(type: ResourceType): T {
        return when (type) {
            ResourceType.AudioType -> AudioResource(resourceId)
            ResourceType.TextType -> TextResource(resourceId)
            ResourceType.ImageType -> ImageResource(resourceId)
        }.also {
            resourceId++
        } as T
    }


    /**
     * BIND_AUTO_CREATE creates the service if needed; the result arrives later in
     * RecorderServiceConnection.onServiceConnected.
     */
    fun bindRecorderService(activity: Activity) {
        val intent = Intent(activity, CreateCourseRecorderService::class.java)
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Must follow a bindRecorderService call with this same connection; Android throws
     * IllegalArgumentException for a connection that is not registered.
     */
    fun unbindRecorderService(activity: Activity) {
        activity.unbindService(serviceConnection)
    }

    /**
     * A started service keeps running after unbinding until stopRecorderService is called.
     */
    fun startRecorderService(activity: Activity) {
        val intent = Intent(activity, CreateCourseRecorderService::class.java)
        activity.startService(intent)
    }

    fun stopRecorderService(activity: Activity) {
        val intent = Intent(activity, CreateCourseRecorderService::class.java)
        activity.stopService(intent)
    }

    private fun addListItem(item: ListItem, lifecycleOwner: LifecycleOwner) {
        val list = resWrapperLiveData.value ?: mutableListOf()

        // Error events are forwarded to onErrorListener; every event, error or not, reassigns the
        // same list so observers redraw the item's new state.
        item.getResource().setStateChangeListener {
            when (it) {
                is ResourceStateEvent.ResourceErrorEvent -> {
                    onErrorListener?.invoke(it.errCode, it.errMsg, it.ex)
                }
            }
            // re-emit the list so observers pick up the changed state
            resWrapperLiveData.value = resWrapperLiveData.value
        }

        // The list may be the same instance already held by the LiveData; assigning it again is
        // what notifies observers.
        list.add(item)
        resWrapperLiveData.value = list

        // Runs on every add, so the upload manager is registered with the owner once per item.
        uploadManager.register(lifecycleOwner)

        // Null when no course has been loaded yet.
        item.getResource().courseId = getCourseData().value?.id
        enqueueListItem(item)
    }

    private fun enqueueListItem(item: ListItem) {

        postListItem(item)

    }

    /**
     * Sends the item as a Message with what = 0 to the upload handler; if uploading is not active
     * or there is no handler, nothing is sent here.
     */
    fun postListItem(resWrapper: ListItem) {

        // hand the item to the upload handler only while uploading is active
        if (uploadManager.uploadingFlag() == true && uploadManager.getUploadHandler() != null) {
            Message.obtain(uploadManager.getUploadHandler(), 0, resWrapper).sendToTarget()
        }

    }

    fun addAudioResource(audioResource: AudioResource, lifecycleOwner: LifecycleOwner){
        addListItem(AudioListItem(audioResource), lifecycleOwner)
    }

    fun addResource(resource: Resource, lifecycleOwner: LifecycleOwner){
        addListItem(ListItem(resource), lifecycleOwner)
    }

    /**
     * Null when no course is loaded.
     */
    fun requestCoursePpt(): Single<PPT>? {
        return getCourseData().value?.requestPPT()
    }


    /**
     * Mutable copy of the editable course fields; updateCourseInfo overrides one of them.
     */
    private class CourseUpdateParams(var title: String,
                                     var shortIntro: String,
                                     var coverImgUrl: String?,
                                     var intro: String?,
                                     var tags: Array<Tag>?)

    /**
     * On subscription it copies the loaded course's fields, replaces the one chosen by info, then
     * calls Course.update with all of them. For example, INFO_SHORT_INTRO with "abc" changes only
     * shortIntro. A missing course (NullPointerException), an unknown info code
     * (IllegalArgumentException) or a value of the wrong type (ClassCastException) reaches the
     * subscriber as an error.
     */
    @Suppress("UNCHECKED_CAST")
    fun updateCourseInfo(info: Int,
                         value: Any?)
            : Single<Course> {

        return Single.fromCallable {

            val update = getCourseData().value
                    ?: throw NullPointerException("Course is null.")

            CourseUpdateParams(
                    update.name,
                    update.shortDescription,
                    update.coverImageUrl,
                    update.description,
                    update.tags
            ).also {
                when (info) {
                    INFO_TYPE_TITLE -> it.title = value as String
                    INFO_SHORT_INTRO -> it.shortIntro = value as String
                    INFO_INTRO -> it.intro = value as String
                    INFO_COVER -> it.coverImgUrl = value as String
                    INFO_TAGS -> it.tags = value as Array<Tag>
                    else -> throw IllegalArgumentException("Wrong info type.")
                }
            }
        }.flatMap {
            getCourseData().value?.update(
                    it.coverImgUrl,
                    it.title,
                    it.shortIntro,
                    it.intro,
                    it.tags)
        }
    }

    private inner class RecorderServiceConnection : ServiceConnection {

        override fun onServiceDisconnected(name: ComponentName?) {
            serviceBound = false
            recorder = null
            onDisconnectListener?.invoke()
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            serviceBound = true
            // A safe cast: any other binder type leaves the binder and recorder null, yet the
            // listener is still called.
            recorderBinder = service as? CreateCourseRecorderService.Binder
            recorder = recorderBinder?.getRecorder()
            onBinderReadyListener?.invoke(recorderBinder)
        }

    }

    fun requestByUrl(url: String): Single<JsonObject> {
        return serverApi.requestByUrl(url)
    }

    fun updateResourceUrls(id: Long, urls: Array<String>): Single<JsonObject> {
        // The urls are sent as a JSON array string.
        val json = Gsons.gsonInstance.toJson(urls)
        return serverApi.updateResourceUrls(id,json)
    }

    fun requestCourseById(id: Long): Single<JsonObject> {
        return serverApi.requestCourseById(id)
    }

    /**
     * Sends the ids of the map's values, in the map's iteration order, as a JSON array; the keys
     * are not sent.
     */
    fun updateResourceIds(id: Long, oldImgResource: MutableMap<Long, PPT.ImgResource>): Single<JsonObject> {
        val ids = mutableListOf<Long>()

        for(entity in oldImgResource.entries) {
            ids.add(entity.value.id)
        }

        val idArray = ids.toTypedArray()

        val json = Gsons.gsonInstance.toJson(idArray)

        return serverApi.updateResourceIds(id,json)
    }

    fun requestCourseByType(id: Long, type: Int): Single<JsonObject> {
        return serverApi.requestCourseByType(id,type)
    }

    /**
     * Builds a new AudioResource for the file, stores mutations as reactPPTID, and queues it
     * through addAudioResource.
     */
    fun uploadAudio(
        audioFile: File,
        durationMSec: Long,
        mutations: Long? = null,
        lifecycleOwner: LifecycleOwner,
        activity: Activity
    ) {
        val resource = createResource<AudioResource>(ResourceType.AudioType)
        resource.uri = Uri.fromFile(audioFile)
        resource.durationMSec = durationMSec
        resource.reactPPTID = mutations
        addAudioResource(resource,lifecycleOwner)
    }

    fun requestCourseItems(): Single<List<ListItem>>? {
        return getCourseData().value?.requestItems()
    }

    fun startUploads() {
        uploadManager.start()
    }

    fun pauseUploads() {
        uploadManager.pause()
    }

    /**
     * Both ends are inclusive; indices outside the list and items that are not audio are skipped.
     * For example, start 2 and end 5 on a 4-item list checks only 2 and 3, and only audio without
     * a uri requests a play URL.
     */
    fun requestPlayUrlRange(start: Int, end: Int) {
        getResWrapperData().value?.let {
            if(start > end) return
            for (i in start..end) {
                if(i > -1 && i < it.size) {
                    val resource = it[i] as? AudioListItem
                    val audioResource = resource?.getResource() as? AudioResource
                    if(audioResource?.uri == null) {
                        audioResource?.requestPlayUrl()
                    }
                }
            }
        }
    }

    /**
     * Returns the cached course at once. Otherwise it fetches on the io scheduler and caches the
     * result in map, which runs on the main thread as setting LiveData.value requires.
     */
    fun requestCourseInfo(courseId: Long): Single<Course> {
        if(courseLiveData.value != null) {
            return Single.just(courseLiveData.value!!)
        }

        return Course.requestCourseInfo(courseId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map {
            courseLiveData.value = it
            it
        }

    }

    companion object {

        val tag = EasyCreateCourseViewModel::class.java.simpleName

        /**
         * Codes for updateCourseInfo. INFO_NAME and INFO_TYPE_TITLE are both 1, so either selects
         * the title; INFO_NONE (0) matches no branch and ends in IllegalArgumentException.
         */
        const val INFO_NONE = 0
        const val INFO_NAME = 1
        const val INFO_SHORT_INTRO = 2
        const val INFO_INTRO = 3
        const val INFO_COVER = 4
        const val INFO_TAGS = 5

        const val INFO_TYPE_TITLE = 1

    }

}
