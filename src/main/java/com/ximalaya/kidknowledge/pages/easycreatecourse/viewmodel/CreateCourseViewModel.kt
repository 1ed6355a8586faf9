/*
 * Holds the course being created, its list of resource wrappers, the link to the recorder service
 * and the hand-off of resources to the uploader's handler thread. A resource is built by
 * createResource with the next sequential id, wrapped, added to resWrapperList, given the cached
 * course's id and posted to the uploader's handler as a Message. Resource state changes re-emit
 * the same list and forward failures to progressCallback. The course is fetched once and cached in
 * LiveData. Resources get a course id only if loadCourse finished first, and posting sends nothing
 * unless the uploader reports a live handler thread and a non-null handler.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.IBinder
import android.os.Message

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.JsonObject
import com.ximalaya.kidknowledge.bean.easycreatecourse.AudioResource
import com.ximalaya.kidknowledge.bean.easycreatecourse.Course
import com.ximalaya.kidknowledge.bean.easycreatecourse.CreateCourseRecorder
import com.ximalaya.kidknowledge.bean.easycreatecourse.ImageResource
import com.ximalaya.kidknowledge.bean.easycreatecourse.PPT
import com.ximalaya.kidknowledge.bean.easycreatecourse.Resource
import com.ximalaya.kidknowledge.bean.easycreatecourse.Tag
import com.ximalaya.kidknowledge.bean.easycreatecourse.TextResource
import com.ximalaya.kidknowledge.network.ApiService
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.base.CourseContentAdapter
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel2.AudioResourceViewModel
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel2.ResourceViewModel
import com.ximalaya.kidknowledge.service.recorder.CreateCourseRecorderService
import com.ximalaya.kidknowledge.service.weike.upload.ResourceUploader
import com.ximalaya.kidknowledge.utils.json.JsonHelper as Gsons

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.Callable

class CreateCourseViewModel : ViewModel() {
    companion object {
        private val TAG = CreateCourseViewModel::class.java.simpleName

        fun getTag(): String {
            return TAG
        }

        const val TYPE_NONE = 0
        const val TYPE_TITLE = 1
        /**
         * TYPE_NAME has the same value as TYPE_TITLE, so either one selects the name field in
         * updateCourseInfo; TYPE_NONE reaches the else branch there and throws.
         */
        const val TYPE_NAME = 1
        const val TYPE_SHORT_INTRO = 2
        const val TYPE_INTRO = 3
        const val TYPE_COVER = 4
        const val TYPE_TAGS = 5
    }

    /**
     * Chooses which concrete Resource createResource builds.
     */
    sealed class ResourceType2 {
        object AudioType : ResourceType2()
        object TextType : ResourceType2()
        object ImageType : ResourceType2()
    }

    /**
     * Shared id counter for all resource types, so creating an audio, a text and an image resource
     * in that order gives them ids 0, 1 and 2.
     */
    var nextResourceId:Long = 0
    private val course = MutableLiveData<Course>()
    private val resWrapperList = MutableLiveData<MutableList<ResourceViewModel>>()
    /**
     * Written only by serviceConnection and read by requestRecorderBinder to decide between
     * calling back at once and storing the callback.
     */
    private var connected: Boolean = false
    var binder: CreateCourseRecorderService.Binder? = null
    var recorder: CreateCourseRecorder? = null
        private set
    /**
     * Holds a single callback, so a second request made before the service connects replaces the
     * first; it is invoked on every connect.
     */
    var bindCallback: ((CreateCourseRecorderService.Binder?) -> Unit)? = null
    var disconnectCallback: (() -> Unit)? = null
    /**
     * Receives the code, message and exception of any resource state that is a
     * CourseContentAdapter.Result.Failure.
     */
    var progressCallback: ((code: Int?, message: String?, exception: java.lang.Exception?) -> Unit)? = null
    val uploadManager: ResourceUploader by lazy { ResourceUploader() }

    private val serverApi: ApiService by lazy { QxtRetrofitManager.getInstance().serverApi }
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            connected = false
            recorder = null
            disconnectCallback?.invoke()
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            connected = true
            // The safe cast leaves binder and recorder null when the IBinder is of another type,
            // and bindCallback is then called with null.
            binder = service as? CreateCourseRecorderService.Binder
            recorder = binder?.recorder
            bindCallback?.invoke(binder)

        }
    }

    val courseLiveData: MutableLiveData<Course> get() = course
    val resWrapperLiveData: MutableLiveData<MutableList<ResourceViewModel>> get() = resWrapperList

    /**
     * Visits the inclusive range from fromIndex to toIndex and skips indices outside the list, so
     * with three items and a range of -1 to 5 only 0, 1 and 2 are checked. Only audio wrappers
     * whose resource has no uri request a play url.
     */
    fun preparePlayUrls(fromIndex: Int, toIndex: Int) {
        resWrapperList.value?.let {
            // A reversed range does nothing.
            if(fromIndex > toIndex) return

            for(i in fromIndex .. toIndex) {
                if(i > -1 && i < it.count()) {
                    (it[i] as? AudioResourceViewModel)?.let {audioViewModel->
                        var resource = audioViewModel.resource as? AudioResource
                        resource?.let {
                            if(it.uri == null) {
                                it.requestPlayUrl()
                            }
                        }
                    }
                }
                if(i == toIndex) {
                    break
                }
            }
        }
    }

    /**
     * Once a course is cached it is returned without a request. Otherwise the request runs on the
     * io scheduler, and the result is stored on the main thread, where LiveData's setValue must be
     * called.
     */
    fun loadCourse(
         courseId: Long
    ): Single<Course> {
        val c = course.value
        if(c != null) {
            return Single.just(c)
        }
        return Course.requestCourseInfo(courseId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { course ->
                    this.course.value = course
                    return@map course
                }
    }

    /**
     * The cast to T is unchecked: asking for AudioResource while passing TextType fails with
     * ClassCastException at the caller's assignment, not here. The counter advances on every call.
     */
    fun <T : Resource> createResource(type: ResourceType2 ): T {
        val resource = when(type) {
            ResourceType2.AudioType -> {
                AudioResource(nextResourceId)
            }

            ResourceType2.TextType ->  {
                TextResource(nextResourceId)
            }

            ResourceType2.ImageType ->  {
                ImageResource(nextResourceId)
            }
        }

        nextResourceId ++

        return resource as T
    }

    /**
     * Wraps the recorded file as a file Uri, with its duration and optional related PPT id, and
     * sends it through addAudioResource.
     */
    fun uploadAudio(
            audioFile: File,
            durationMSec: Long,
            reactPPTID: Long? = null,
            lifecycleOwner: LifecycleOwner,
            activity: Activity
    ) {

        val resource = createResource<AudioResource>(ResourceType2.AudioType)
        resource.uri = Uri.fromFile(audioFile)
        resource.durationMSec = durationMSec
        resource.reactPPTID = reactPPTID
        addAudioResource(resource, lifecycleOwner)
    }

    fun addResource(resource: Resource, lifecycleOwner: LifecycleOwner) {
        val wrapper = ResourceViewModel(resource)
        addResWrapper(wrapper, lifecycleOwner)
    }

    /**
     * Calls back with the recorder binder: at once when the service is bound, else when it binds.
     */
    fun requestRecorderBinder(callback: (CreateCourseRecorderService.Binder?) -> Unit) {
        if (connected) callback(binder) else bindCallback = callback
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; the binder arrives later through
     * serviceConnection.
     */
    fun bindRecorderService(activity: Activity) {
        activity.bindService(Intent(activity, CreateCourseRecorderService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Android throws IllegalArgumentException when unbinding a connection that is not bound.
     */
    fun unbindRecorderService(activity: Activity) {
        activity.unbindService(serviceConnection)
    }

    fun startRecorderService(activity: Activity) {
        activity.startService(Intent(activity, CreateCourseRecorderService::class.java))
    }

    fun stopRecorderService(activity: Activity) {
        activity.stopService(Intent(activity, CreateCourseRecorderService::class.java))
    }

    private fun addResWrapper(wrapper: ResourceViewModel, lifecycleOwner: LifecycleOwner) {
        // The first resource added creates the list.
        val list = resWrapperList.value ?: mutableListOf()
        // The listener is set before the wrapper is queued, so no state change is missed. Every
        // state change re-sets the list, not only failures.
        wrapper.resource.stateChangeListener = {state->
            if(state is CourseContentAdapter.Result.Failure) {
                progressCallback?.invoke(state.code, state.message, state.exception)
            }

            // re-emit the same list so observers refresh
            resWrapperLiveData.value = resWrapperLiveData.value
        }
        list.add(wrapper)
        resWrapperList.value = list
        // Every added resource overwrites the uploader's lifecycle owner with the one passed in.
        uploadManager.lifecycleOwner = lifecycleOwner
        // Null when loadCourse has not finished, and set before dispatch so the uploader sees it.
        wrapper.resource.courseId = course.value?.id
        dispatchResWrapper(wrapper)
    }

    fun addAudioResource(audioResource: AudioResource, lifecycleOwner: LifecycleOwner) {
        val wrapper = AudioResourceViewModel(audioResource)
        addResWrapper(wrapper, lifecycleOwner)
    }

    private  fun dispatchResWrapper(wrapper: ResourceViewModel) {
        postResWrapper(wrapper)
    }

     fun postResWrapper(wrapper: ResourceViewModel) {
        if(uploadManager.isHandlerThreadAlive() == true
                && uploadManager.handler != null) {
            // The message carries what = 0 and the wrapper as obj for the uploader's handler.
            val message = Message.obtain(uploadManager.handler, 0, wrapper)
            message.sendToTarget()
        }
    }

    fun requestUrlsForCourse(
            courseId: Long,
            urls: Array<String>
    ): Single<JsonObject> {
        // The urls are sent as one JSON array string, for example ["a","b"].
        val arg = Gsons.gsonInstance.toJson(urls)
        return  serverApi.addCoursewareItems(courseId, arg)
    }

    fun requestByUrl(url: String): Single<JsonObject> {
        return serverApi.fetchUrl(url)
    }

    fun requestCourseById(courseId: Long) = serverApi.getCourseProgress(courseId)

    /**
     * The callable runs on whichever thread subscribes, since no scheduler is set. It copies the
     * cached course into a draft and overwrites one field chosen by type. For example, TYPE_INTRO
     * with "x" sends the existing name, short description, cover and tags with intro "x". An
     * unknown type, a wrongly typed updateInfo or a missing course makes the Single fail.
     */
    fun updateCourseInfo(type: Int, updateInfo: Any?): Single<Course> {
       return Single.fromCallable<CourseInfoDraft>(Callable {
            val course = course.value
            course?.let {
                val courseInfo = CourseInfoDraft(it.name, it.shortDescription,
                    it.coverImageUrl, it.description, it.tags)
                when(type) {
                    TYPE_NAME ->courseInfo.title = updateInfo as String
                    TYPE_SHORT_INTRO -> courseInfo.shortIntro = updateInfo as String
                    TYPE_INTRO -> courseInfo.intro = updateInfo  as String
                    TYPE_COVER ->courseInfo.coverImgUrl = updateInfo as String
                    TYPE_TAGS ->courseInfo.tags = updateInfo as Array<Tag>
                    else -> throw IllegalArgumentException("Wrong info type.")
                }

                return@Callable courseInfo
            }
             throw NullPointerException("Course is null.")

       }).flatMap(Function<CourseInfoDraft, Single<Course>> {
           val course = course.value
           // The !! turns a null updated course into a NullPointerException error in the stream.
           course?.update(it.coverImgUrl, it.title, it.shortIntro, it.intro, it.tags)?.map { updated -> updated!! }
       })
    }

    /**
     * Null until a course is cached.
     */
    fun requestPPT(): Single<PPT>? {
        return course.value?.requestPPT()
    }

    fun startUpload() {
        uploadManager.start()
    }

    fun stopUpload() {
        uploadManager.release()
    }

    /**
     * Only the ids of the map values are sent and the keys are ignored, so values with ids 5 and 7
     * become "[5,7]".
     */
    fun requestDeleteImgResources(courseId: Long, imgs: Map<Long, PPT.ImgResource>): Single<JsonObject> {
        val ids = mutableListOf<Long>()
        imgs.entries.forEach {
            ids.add(it.value.id)
        }
        val idArray = ids.toTypedArray()
        val arg = Gsons.gsonInstance.toJson(idArray)
        return serverApi.deleteCoursewareItems(courseId, arg)
    }

    /**
     * Null until a course is cached; otherwise it yields the course's items as a mutable list.
     */
    fun requestCourseItems(): Single<MutableList<ResourceViewModel>>? {
        return course.value?.requestItems()?.map { it.toMutableList() }
    }

    fun requestPageInfo(courseId: Long, status: Int): Single<JsonObject> {
        return serverApi.updateShelfStatus(courseId, status)
    }

    /**
     * A mutable copy of the editable course fields. Exactly one of them is changed before all are
     * passed to Course.update.
     */
    private class CourseInfoDraft(
            var title:String,
            var shortIntro: String,
            var coverImgUrl: String?,
            var intro: String?,
            var tags: Array<Tag>?
    ) {

    }
}
