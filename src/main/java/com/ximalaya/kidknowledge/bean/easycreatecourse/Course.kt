/*
 * Models one course and fetches, creates and updates course data on the server, returning RxJava
 * Single results. Server responses share a ret/msg/data envelope, where ret 0 means success and
 * any other value becomes an error. Detail responses go through createCourseFromCourseDetailJson,
 * and create or update responses go through createCourseFromCreateCourseJson. Item lists are
 * parsed one element at a time into audio, image or text resources, and requestItems wraps them in
 * view models. Fields declared in the class body are not constructor parameters: they are filled
 * after construction by the parsers or by requestPPT.
 */
package com.ximalaya.kidknowledge.bean.easycreatecourse

import android.net.Uri
import android.util.Log
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ximalaya.kidknowledge.network.ApiService
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.network.error.ServerErrorCode
import com.ximalaya.kidknowledge.network.error.ServerErrorWrapperException
import com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.base.CourseContentAdapter
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel2.AudioResourceViewModel
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel2.ImageResourceViewModel
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel2.ResourceViewModel
import com.ximalaya.kidknowledge.utils.json.JsonHelper as Gsons
import io.reactivex.Single

/**
 * Both factories in this class pass null for duration, and tags come from the parsed response or
 * the caller.
 */
class Course(val id:Long,//课程id
             var coverImageUrl:String?,//课程封图
             var name:String,//课程标题
             var shortDescription:String,//课程副标题
             var description:String?,//课程描述
             val duration:Long?,//课程时长
             var tags:Array<Tag>?,//课程标签
             val isVip:Boolean,
             val isFree:Boolean,
             val playCount:Long){
    /**
     * Gson serializes this object as the createWeike request body, so each property name becomes a
     * JSON key and renaming one changes the payload.
     */
    class ServerJsonCourse(val title:String?,
                           val subTitle:String?,
                           val cover:String?,
                           val intro:String?,
                           val tagIds:Array<Long>?)//标签id列表

    var h5LinkUrl:String? = null
    //     是否上架
    var isShelfed = false
    /**
     * Raw shelf status from the detail response; isShelfed is derived from it by the detail
     * parser.
     */
    var shelfStatus:Int? = 0
    var latestUpdateTime:Long = 0
    var lecturerAvatar:String? = null
    /**
     * Set as a side effect when the Single from requestPPT emits.
     */
    var ppt: PPT? = null
    var mediaType:Int? = 0
    var url:String? = null
    var sourceOwnerType:Int? = 0
    var corpCourseStatus:Int? = 0

    companion object {
        val TAG = Course::class.java.name
        /**
         * Resolved on first use, so the Retrofit manager is not touched until a request is made.
         */
        private val serverApi:ApiService by lazy { QxtRetrofitManager.getInstance().serverApi }

        /**
         * A non-zero ret or a missing required field reaches the subscriber as an error of this
         * Single.
         */
        fun requestCourseInfo(courseId:Long):Single<Course> {
            return serverApi.getCourseDetailJson(courseId).flatMap {
                createCourseFromCourseDetailJson(it)
            }
        }

        fun requestResourceList(courseId:Long):Single<List<Resource>> {
            // The paging arguments are fixed at 0 and 500 in a single call, and no further page is
            // requested here.
            return serverApi.listWeikeItems(courseId,0,500).map {
                val jObject = it
                // A missing ret key throws inside map, and the Single reports it as an error.
                val ret = jObject["ret"].asInt
                if (ret == 0) {
                    val dObject = jObject["data"].asJsonObject
                    val array = dObject["dataList"].asJsonArray
                    val resources = mutableListOf<Resource>()
                    // Each element is parsed on its own, so a malformed item is logged and skipped
                    // while the rest of the list is still returned.
                    for (element in array) {
                        try {
                            val elObject = element.asJsonObject
                            val itemType = elObject["itemType"].asInt
                            // Only itemType 3 (audio), 6 (image) and 7 (text) produce a resource;
                            // any other type yields null and is dropped.
                            val resource:Resource? = when (itemType){
                                3->{
                                    val itemId = elObject["itemId"].asLong
                                    val rank = elObject["rank"].asLong
                                    val duration = elObject["duration"].asInt
                                    val isListened = elObject["isListened"].asInt
                                    val resource = AudioResource(rank)
                                    resource.courseId = courseId
                                    resource.itemId = itemId
                                    // The server value is treated as seconds, so 90 becomes 90000
                                    // milliseconds; widening to Long before multiplying avoids Int
                                    // overflow.
                                    resource.durationMSec = duration.toLong() * 1000
                                    // Only the value 1 counts as listened; 0 or any other number
                                    // gives false.
                                    resource.isListened = isListened == 1
                                    // Every parsed item starts in the Pending upload state,
                                    // whatever its type.
                                    resource.uploadState = CourseContentAdapter.Result.Pending
                                    resource
                                }
                                6->{
                                    val itemId = elObject["itemId"].asLong
                                    val imageUrl = elObject["url"].asString
                                    val rank = elObject["rank"].asLong
                                    val resource = ImageResource(rank)
                                    resource.courseId = courseId
                                    resource.itemId = itemId
                                    resource.uri = Uri.parse(imageUrl)
                                    resource.uploadState = CourseContentAdapter.Result.Pending
                                    resource
                                }
                                7->{
                                    val itemId = elObject["itemId"].asLong
                                    val rank = elObject["rank"].asLong
                                    // Text items take their content from itemSpec rather than url.
                                    val text = elObject["itemSpec"].asString
                                    val resource = TextResource(rank)
                                    resource.itemId = itemId
                                    resource.content = text
                                    resource.courseId = courseId
                                    resource.uploadState = CourseContentAdapter.Result.Pending
                                    resource
                                }
                                else ->{
                                    null
                                }
                            }
                            if (resource!=null) {
                                resources.add(resource)
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, Log.getStackTraceString(e))
                        }
                    }
                    resources
                } else {
                    // The server code is mapped to a known error where possible and thrown, which
                    // fails the whole list rather than single items.
                    val msg = jObject["msg"].asString
                    val serverError = ServerErrorCode.getErrorByCode(ret)
                    throw ServerErrorWrapperException(ret, msg, serverError)
                }
            }
        }

        fun requestItems(courseId:Long):Single<List<ResourceViewModel>> {
            return requestResourceList(courseId).map {
                // The type checks keep the list order, and any Resource subtype not listed falls
                // back to a plain ResourceViewModel.
                it.map { resource ->
                    when(resource) {
                        is AudioResource -> AudioResourceViewModel(resource)
                        is TextResource -> ResourceViewModel(resource)
                        is ImageResource -> ImageResourceViewModel(resource)
                        else -> ResourceViewModel(resource)
                    }
                }
            }
        }

        fun requestCreateCourse(title:String?, subTitle:String?, cover:String?,intro:String?, tags:Array<Tag>?):Single<Course?> {
            // Null tags give null tagIds, while an empty array gives an empty tagIds array.
            val tagIds = tags?.map { it.id }?.toTypedArray()
            return requestCreateCourse(tags, ServerJsonCourse(title,subTitle, cover, intro, tagIds))
        }

        private fun createCourseFromCourseDetailJson(jObj:JsonObject):Single<Course> {
            // fromCallable defers parsing until subscription and turns any thrown exception into
            // an error emission; the catch only prints the trace and rethrows.
            return Single.fromCallable {
                try{
                    // data is read before ret is checked, so an error envelope without data still
                    // reaches the ret check.
                    val dataObj = jObj["data"]?.asJsonObject
                    val ret = jObj["ret"].asInt
                    if (ret != 0) {
                        val msg = jObj["msg"].asString
                        // A blank server message is replaced with a fixed fallback text so the
                        // exception never carries an empty message.
                        throw IllegalStateException(if (msg.isNullOrBlank()) "服务器异常" else msg)
                    }
                    val albumId = dataObj?.get("courseId")?.asLong
                    val title = dataObj?.get("title")?.asString
                    val subTitle = dataObj?.get("subTitle")?.asString
                    val bigCoverUrl = dataObj?.get("bigCover")?.asString
                    val intro = dataObj?.get("intro")?.asString
                    val lecturerAvatar = dataObj?.get("lecturerAvatar")?.asString
                    val tags = dataObj?.get("courseTagVos")?.asJsonArray?.map {
                        val objTag = it.asJsonObject
                        val tagId = objTag["tagId"].asLong
                        val tagName = objTag["name"].asString
                        Tag(tagId,tagName)
                    }?.toTypedArray()
                    val shelfStatus = dataObj?.get("shelfStatus")?.asInt
                    val isFree = dataObj?.get("isFree")?.asInt == 1
                    val isVip = dataObj?.get("isVip")?.asInt == 1
                    val mediaType = dataObj?.get("mediaType")?.asInt
                    val url = dataObj?.get("h5EditUrl")?.asString
                    val sourceOwnerType = dataObj?.get("sourceOwnerType")?.asInt
                    val corpCourseStatus = dataObj?.get("corpCourseStatus")?.asInt
                    // Defaults to 0 when absent.
                    val playCount = dataObj?.get("playCount")?.asLong ?: 0

                    // courseId, title and subTitle are required: if any is missing, the !! throws
                    // a NullPointerException, which becomes the Single's error.
                    val course = Course(albumId!!.toLong(), bigCoverUrl,  title!!,subTitle!!, intro, null, tags, isVip, isFree, playCount)
                    // A missing status or any non-zero value counts as shelved: 0 gives false, 1
                    // gives true, and an absent value gives true.
                    course.isShelfed = shelfStatus == null || shelfStatus != 0
                    course.shelfStatus = shelfStatus
                    course.lecturerAvatar = lecturerAvatar
                    course.corpCourseStatus = corpCourseStatus
                    course.sourceOwnerType = sourceOwnerType
                    // mediaType and url overwrite the field defaults only when the response
                    // contains them.
                    if (mediaType != null) {
                        course.mediaType = mediaType
                    }
                    if (url != null) {
                        course.url = url
                    }
                    course
                }catch (e:Exception){
                    e.printStackTrace()
                    throw e
                }
            }

        }

        /**
         * Parses a raw JSON string through the helper's Single and then reuses the JsonObject
         * parser above.
         */
        private fun createCourseFromCourseDetailJson(json:String):Single<Course> {
            return Gsons.getJsonObject(json).flatMap {
                createCourseFromCourseDetailJson(it)
            }
        }

        /**
         * Parses create and update responses. A non-zero ret throws without a mapped error, while
         * missing data or courseId returns null instead of throwing. Tags come from the caller,
         * not from the response, and the response's mediaType and h5EditUrl are read but not
         * stored.
         */
        private fun createCourseFromCreateCourseJson(courseJsonObject: JsonObject, tags:Array<Tag>?):Course?{
            val ret = courseJsonObject["ret"].asInt
            if (ret != 0) {
                val msg = courseJsonObject["msg"].asString
                throw ServerErrorWrapperException(ret, msg, null)
            }
            val dataObj = courseJsonObject["data"]?.asJsonObject ?: return null
            val title = dataObj["title"]?.asString
            val subTitle = dataObj["subTitle"]?.asString
            val cover = dataObj["bigCover"]?.asString
            val intro = dataObj["intro"]?.asString
            val albumId = dataObj["courseId"]?.asLong ?: return null
            val lecturerAvatar = dataObj["lecturerAvatar"]?.asString
            val isFree = dataObj["isFree"]?.asInt == 1
            val isVip = dataObj["isVip"]?.asInt == 1
            val mediaType = dataObj["mediaType"]?.asInt
            val h5EditUrl = dataObj["h5EditUrl"]?.asString
            // playCount is read from data and defaults to 0.
            val playCount = dataObj["playCount"]?.asLong ?: 0
            return Course(albumId, cover, title!!, subTitle!!, intro, null, tags, isVip, isFree, playCount).apply {
                this.lecturerAvatar = lecturerAvatar
            }
        }

        /**
         * Text that fails to parse as a JSON object yields null, but a parsed non-zero ret still
         * throws from the overload it delegates to.
         */
        private fun createCourseFromCreateCourseJson(courseJsonString: String, tags:Array<Tag>?):Course?{
            val courseJsonObject : JsonObject
            try {
                courseJsonObject = Gsons.jsonParser.parse(courseJsonString).asJsonObject
            } catch(e : Exception){
                e.printStackTrace()
                return null
            }
            return createCourseFromCreateCourseJson(courseJsonObject, tags)
        }

        fun requestCreateCourse(tags:Array<Tag>?, serverTypeCourse: ServerJsonCourse):Single<Course?> {
            // The course fields are sent as a serialized JSON string, and the caller's tags are
            // attached to the resulting Course locally.
            return serverApi.createWeike(Gsons.gsonInstance.toJson(serverTypeCourse)).map {
                    val courseJsonObject = it
                    return@map createCourseFromCreateCourseJson(courseJsonObject, tags)
             }
        }

        /**
         * Returns the raw response unparsed, with the paging arguments fixed at 0, 20 and 1.
         */
        fun requestLessons(courseId: Long): Single<JsonObject> {
            return serverApi.getCourseItems(courseId, 0, 20, 1)
        }

    }

    /**
     * Builds a request body from the current name, subtitle and description. The cover comes from
     * the argument, and tagIds is always empty, whatever tags this course holds.
     */
    fun getServerTypeCourse(url:String?):ServerJsonCourse {
        return ServerJsonCourse(name,shortDescription, url, description, arrayOf())
    }

    /**
     * The fetched PPT is cached in the ppt field only when the Single emits, so reading ppt before
     * that gives the previous value or null.
     */
    fun requestPPT(withInfo:Boolean = true):Single<PPT> {
        return PPT.requestPPT(id, withInfo).map {
            ppt = it
            it
        }
    }

    /**
     * Builds the update body by hand, unlike create, which serializes ServerJsonCourse. When tags
     * is null, tagIds is still sent as an empty array.
     */
    fun update(cover: String?,title:String?, subTitle:String?, intro:String?, tags:Array<Tag>?): Single<Course?> {
        val jObj = JsonObject()
        jObj.addProperty("courseId",id)
        jObj.addProperty("title",title)
        jObj.addProperty("subTitle",subTitle)
        jObj.addProperty("cover",cover)
        jObj.addProperty("intro",intro)
        val array = JsonArray()
        tags?.forEach { array.add(it.id) }
        jObj.add("tagIds", array)
        return serverApi.updateWeike(jObj.toString()).map {
            // The response is parsed into a new Course, and this instance's fields are not
            // modified by the update.
            createCourseFromCreateCourseJson(it,tags)
        }
    }

    /**
     * Delegates to the companion's requestItems using this course's id.
     */
    fun requestItems(): Single<List<ResourceViewModel>> {
        return requestItems(this.id)
    }

}
