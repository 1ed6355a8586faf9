/*
 * Declares the app's HTTP contract as a Retrofit service interface. Each method describes one
 * request: the HTTP verb and path, where each argument goes (URL query, path segment, form body or
 * multipart part) and the type the reply is parsed into. Retrofit builds the implementation at
 * runtime. RxJava2 `Single` and `Observable` types carry each reply, and Retrofit's Rx adapter
 * makes them cold, so no request leaves until something subscribes. Replies arrive as typed beans,
 * raw Gson `JsonObject` or fastjson `JSONObject` trees, or `Response` wrappers that expose the
 * HTTP status. The methods share no state and need no call order. The companion object holds a few
 * compile-time constants and a source-only marker annotation.
 */
package com.ximalaya.kidknowledge.network

import com.google.gson.JsonObject
import com.ximalaya.kidknowledge.bean.BaseBean
import com.ximalaya.kidknowledge.bean.ListSlides.ListSlidesBean
import com.ximalaya.kidknowledge.bean.ProtectUrl.ProtectUrlBean
import com.ximalaya.kidknowledge.bean.TransferUrlBean
import com.ximalaya.kidknowledge.bean.actionplan.practice.AddPracticeBean
import com.ximalaya.kidknowledge.bean.actionplan.practice.ListPracticesBean
import com.ximalaya.kidknowledge.bean.actionplan.stage.ListUserDoingStagesBean
import com.ximalaya.kidknowledge.bean.actionplan.stage.ListUserStagesBean
import com.ximalaya.kidknowledge.bean.actionplan.stage.StageDetailBean
import com.ximalaya.kidknowledge.bean.advertise.AdvertiseListBean
import com.ximalaya.kidknowledge.bean.book.bookdetail.BookDetailBean
import com.ximalaya.kidknowledge.bean.book.homepage.ListIndexBooksBean
import com.ximalaya.kidknowledge.bean.book.listbooks.BooksBean
import com.ximalaya.kidknowledge.bean.book.listbooks.ListBooksBean
import com.ximalaya.kidknowledge.bean.category.BookCategoriesBean
import com.ximalaya.kidknowledge.bean.category.CourseCategoriesBean
import com.ximalaya.kidknowledge.bean.category.InnerCourseCategoriesBean
import com.ximalaya.kidknowledge.bean.chat.Assistants
import com.ximalaya.kidknowledge.bean.chat.BanInfo
import com.ximalaya.kidknowledge.bean.chat.ChatConfig
import com.ximalaya.kidknowledge.bean.chat.ChatDetail
import com.ximalaya.kidknowledge.bean.chat.ListChatDetailBean
import com.ximalaya.kidknowledge.bean.chat.Photo
import com.ximalaya.kidknowledge.bean.chat.PlayStream
import com.ximalaya.kidknowledge.bean.chat.RealData
import com.ximalaya.kidknowledge.bean.classes.ListClassBean
import com.ximalaya.kidknowledge.bean.classes.classesV2.ClassDataBeanV2
import com.ximalaya.kidknowledge.bean.classes.detail.ClassDetailDataBean
import com.ximalaya.kidknowledge.bean.classes.member.ClassMemberListBaseBean
import com.ximalaya.kidknowledge.bean.classes.member.MemberPageBaseBean
import com.ximalaya.kidknowledge.bean.classes.task.ClassTaskDataBaseBean
import com.ximalaya.kidknowledge.bean.collection.CollectionBean
import com.ximalaya.kidknowledge.bean.common.DocBean
import com.ximalaya.kidknowledge.bean.common.PrivacyBean
import com.ximalaya.kidknowledge.bean.common.UploadImgsBean
import com.ximalaya.kidknowledge.bean.course.PraiseUser
import com.ximalaya.kidknowledge.bean.course.coursedetail.CourseDetailBean
import com.ximalaya.kidknowledge.bean.course.homepage.ListIndexCoursesBean
import com.ximalaya.kidknowledge.bean.course.listcourses.ListCourseBean
import com.ximalaya.kidknowledge.bean.enterpriseInfo.EnterpriseInfoBean
import com.ximalaya.kidknowledge.bean.exam.ExamDataBean
import com.ximalaya.kidknowledge.bean.exercise.ExerciseDetailBean
import com.ximalaya.kidknowledge.bean.exercise.ExerciseListBean
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailBean
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.ListLessonDetailBean
import com.ximalaya.kidknowledge.bean.lessson.listlesson.ListLessonBean
import com.ximalaya.kidknowledge.bean.recommend.ListRecommendBean
import com.ximalaya.kidknowledge.bean.record.BookRecordHttpBean
import com.ximalaya.kidknowledge.bean.record.BookRecordsBean
import com.ximalaya.kidknowledge.bean.record.CourseRecordsBean
import com.ximalaya.kidknowledge.bean.record.CourseRecordsDataBean
import com.ximalaya.kidknowledge.bean.search.SearchConfigBean
import com.ximalaya.kidknowledge.bean.studyInfo.RankingListNetBean
import com.ximalaya.kidknowledge.bean.studyInfo.StudyInfoBeans
import com.ximalaya.kidknowledge.bean.studyList.StudyListBean
import com.ximalaya.kidknowledge.bean.studyList.StudyListDetailBean
import com.ximalaya.kidknowledge.bean.task.TaskListBaseBean
import com.ximalaya.kidknowledge.bean.team.TeamList
import com.ximalaya.kidknowledge.bean.train.TrainDetailBean
import com.ximalaya.kidknowledge.bean.train.TrainListBean
import com.ximalaya.kidknowledge.bean.train.member.TrainMemberBaseBean
import com.ximalaya.kidknowledge.bean.user.SmsCodeBean
import com.ximalaya.kidknowledge.bean.user.UserInfoBean
import com.ximalaya.kidknowledge.bean.user.WeChatBean
import com.ximalaya.kidknowledge.bean.user.captcha.GetCaptchaBean
import com.ximalaya.kidknowledge.bean.user.vip.CheckVipExpireBean
import com.ximalaya.kidknowledge.network.cache.wrapper.ResponseWrapper
import com.ximalaya.kidknowledge.network.cache.wrapper.TypeWrapper
import com.ximalaya.kidknowledge.pages.ai.bean.AiDocBean
import com.ximalaya.kidknowledge.pages.mine.adapter.MineItem

import io.reactivex.Observable
import java.io.File
import io.reactivex.Single

import kotlin.annotation.AnnotationRetention

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Several methods point at the same path but differ in their arguments or reply type, as
 * `listLessons`, `getLessonList`, `getCourseLessonList` and `listLessonDetails` do. Each is a
 * separate request definition, so editing one leaves the others' URLs and parsing unchanged. The
 * Kotlin overloads (`listCorpCourses`, `getCourseList`, `addFavorite`) work because Retrofit
 * parses each JVM method on its own.
 */
interface ApiService {

    //get slides 新版banner列表
    @GET("/api/config/v1/listSlides")
    fun listSlides(): Observable<TypeWrapper<ListSlidesBean>>

    //获取隐私协议
    @GET("/api/config/v1/privacy")
    fun getPrivacy(): Single<PrivacyBean>

    @FormUrlEncoded
    @POST("/api/config/v1/editPrivacy")
    fun editPrivacy(@Field("config") config: Int): Single<BaseBean>

    /**
     * The bean comes back without a wrapper. An `Observable` from a Retrofit call still emits
     * exactly one item and then completes, or fails with one error.
     */
    @GET("/api/my/v1/info")
    fun getUserInfo(): Observable<UserInfoBean>

    //企业自定义启动页
    @GET("/api/enterprise/v1/splashCustomImg")
    fun splashCustomImg(): Observable<JsonObject>

    //获取发现页数据
    @GET("/api/discover/v1/moduleData")
    fun getModuleData(@Query("moduleType") moduleType: Int):
            Observable<ResponseWrapper<JsonObject>>

    //获取banner数据
    @GET("/api/config/v1/getBanner")
    fun getBanners(): Observable<TypeWrapper<AdvertiseListBean>>

    //获取推荐页新增推荐列表
    @GET("/api/sub/v1/listRecommends")
    fun listRecommends(@Query("offset") offset: Int, @Query("count") count: Int):
            Observable<TypeWrapper<ListRecommendBean>>

    //获取列举课程列表
    @GET("/api/course/v1/listCourses")
    fun listCourses(
        @Query("categoryId") categoryId: Int,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Observable<ResponseWrapper<JsonObject>>

    /**
     * Takes the same three query values as `listCourses` but hits a different path. The reply
     * stays an untyped Gson tree inside `ResponseWrapper`, so callers read its fields by name.
     */
    @GET("/api/course/v1/listAllCourses")
    fun listAllCourses(
        @Query("categoryId") categoryId: Int,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Observable<ResponseWrapper<JsonObject>>

    /**
     * Sends the same request as `listAllCourses`. Only the delivery differs: a fastjson tree in a
     * `Single` instead of a Gson tree in an `Observable`. Renaming a query here does not change
     * the other method.
     */
    @GET("/api/course/v1/listAllCourses")
    fun listAllCoursesData(
        @Query("categoryId") categoryId: Int,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Single<com.alibaba.fastjson.JSONObject>

    //获取听书列表
    @GET("/api/book/v1/listBooks")
    fun listBooks(
        @Query("offset") offset: Int,
        @Query("count") count: Int,
        @Query("categoryId") categoryId: Long
    ): Observable<TypeWrapper<ListBooksBean>>

    //获取听书列表
    @GET("/api/book/v1/listBooks")
    fun listBookPage(
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Observable<TypeWrapper<ListBooksBean>>

    //获取听书列表分类
    @GET("/api/book/v1/categories")
    fun listBookCategories(): Observable<TypeWrapper<BookCategoriesBean>>

    /**
     * The Kotlin parameter `rankListId` goes out under the query name `rankListIds`. The string is
     * sent exactly as passed, and no joining or splitting of ids happens here.
     */
    @GET("/api/rank/v1/contents")
    fun listRecommendBooks(
        @Query("rankListIds") rankListId: String,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Single<com.alibaba.fastjson.JSONObject>

    //获取免付费专栏
    @GET("/api/discover/v1/listFree")
    fun listFreeCourses(
        @Query("offset") offset: Int,
        @Query("count") count: Int,
        @Query("categoryId") categoryId: Int? = null
    ): Observable<TypeWrapper<JsonObject>>

    /**
     * A POST, so the paging values travel in the form body rather than the URL. Offset 20 and
     * count 10 post "offset=20&count=10".
     */
    @FormUrlEncoded
    @POST("/api/discover/v1/listTopicData")
    fun listTopicData(
        @Field("offset") offset: Int,
        @Field("count") count: Int
    ): Observable<TypeWrapper<JsonObject>>

    /**
     * `categoryId` defaults to null. When a Kotlin caller leaves it out, Retrofit gets null and
     * drops the parameter, so the URL carries only `offset` and `count`.
     */
    @GET("/api/course/v1/listCourses")
    fun listCoursesPaged(
        @Query("offset") offset: Int,
        @Query("count") count: Int,
        @Query("categoryId") categoryId: Long? = null
    ): Observable<TypeWrapper<ListCourseBean>>

    /**
     * The Kotlin names `commentSourceType` and `commentSourceId` go out as `sourceType` and
     * `sourceId`. The reply is left as a raw Gson object.
     */
    @GET("/api/comment/v1/commentDetail")
    fun getCommentDetail(
        @Query("sourceType") commentSourceType: Int,
        @Query("sourceId") commentSourceId: Long,
        @Query("commentId") commentId: Long
    ): Observable<JsonObject>

    /**
     * Uses the same three identifiers as `getCommentDetail` to pick the comment, plus paging.
     * Offset 0 and count 20 add "&offset=0&count=20" after them.
     */
    @GET("/api/comment/v1/listReplys")
    fun listReplies(
        @Query("sourceType") commentSourceType: Int,
        @Query("sourceId") commentSourceId: Long,
        @Query("commentId") commentId: Long,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Observable<JsonObject>

    /**
     * Sends both `listId` and `type`. `getStudyListDetailBean` hits the same path with only
     * `listId` and parses into a typed bean.
     */
    @GET("/api/studylist/v1/studyListDetail")
    fun getStudyListDetail(
        @Query("listId") listId: Long,
        @Query("type") type: Int
    ): Observable<JsonObject>

    /**
     * Keyed only by `listId`; the reply is a raw Gson object.
     */
    @GET("/api/studylist/v1/groups")
    fun listStudyListGroups(@Query("listId") listId: Long): Observable<JsonObject>

    /**
     * This overload sends a numeric `contentId` and an Int `type`. The String-id overload further
     * down adds `bizId` and `subType` on the same path.
     */
    @GET("/api/favor/v1/add")
    fun addFavorite(@Query("contentId") contentId: Long, @Query("type") type: Int): Single<BaseBean>

    /**
     * `type` is a Long here while `addFavorite` takes an Int. Both print as plain decimal, so the
     * same number gives identical request text.
     */
    @GET("/api/favor/v1/cancel")
    fun removeFavorite(@Query("contentId") contentId: Long, @Query("type") type: Long): Single<BaseBean>

    /**
     * `type` selects the kind of favourite, and `offset`/`count` page the result, which comes back
     * as a Gson tree in `TypeWrapper`.
     */
    @GET("/api/favor/v1/listFavors")
    fun listFavors(
        @Query("type") type: Long,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Observable<TypeWrapper<JsonObject>>

    /**
     * Sends exactly the same query names as `listFavors`, all as query parameters. Only the Kotlin
     * types are Long, and they print the same, so offset 40L becomes "offset=40".
     */
    @GET("/api/favor/v1/listFavors")
    fun listFavorsByPath(
        @Query("type") id: Long,
        @Query("offset") offset: Long,
        @Query("count") count: Long
    ): Observable<TypeWrapper<JsonObject>>

    /**
     * `fetchMode` goes in the query next to the paging values. `getCourseItems` sends the
     * identical request but returns a `Single`.
     */
    @GET("/api/course/v2/courseItems")
    fun listCourseItems(
        @Query("courseId") courseId: Long,
        @Query("offset") offset: Int,
        @Query("count") count: Int,
        @Query("fetchMode") fetchMode: Int
    ): Observable<JsonObject>

    /**
     * Filters by `corpId`, `corpTagId` and `scope` before paging. The overload further down sends
     * only `corpTagId` and paging to the same path.
     */
    @GET("/api/course/v1/listCorpCourses")
    fun listCorpCourses(
        @Query("corpId") corpId: Long,
        @Query("corpTagId") corpTagId: Long,
        @Query("scope") scope: Int,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Observable<TypeWrapper<ListCourseBean>>


    /**
     * Year and month go as two separate integers; no date formatting happens here.
     * `getClassRankingList` adds a `classId` and returns the same bean type.
     */
    @GET("/api/study/v1/rankinglist")
    fun getRankingList(
        @Query("year") year: Int,
        @Query("month") month: Int,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Single<RankingListNetBean>

    @POST("/api/comment/v1/listComments")
    @FormUrlEncoded
    fun listComments(
        @Field("sourceType") commentSourceType: Int,
        @Field("sourceId") commentSourceId: Long,
        @Field("offset") offset: Int,
        @Field("count") count: Int
    ): Single<JsonObject>

    /**
     * One of three methods on the `v2` tasks path. This one parses into `TrainListBean`;
     * `listTasks` keeps raw JSON, and `listTasksWithContents` omits `taskStatus` and `type`.
     */
    @GET("/api/my/v2/tasks")
    fun listUserTasks(
        @Query("taskStatus") taskStatus: Int,
        @Query("type") type: Int,
        @Query("withContents") withContents: Int,
        @Query("contentCount") contentCount: Int,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Single<TrainListBean>

    /**
     * `withCourses` and `courseCount` are Longs but print like Ints. The trailing comma after the
     * last parameter is legal Kotlin.
     */
    @GET("/api/class/v1/classes")
    fun listClasses(
        @Query("offset") offset: Int,
        @Query("count") count: Int,
        @Query("withCourses") withCourses: Long,
        @Query("courseCount") courseCount: Long,
    ): Single<ListClassBean>

    /**
     * Every map entry becomes one query parameter, in the map's iteration order. The declared
     * String value type keeps null values out.
     */
    @GET("/api/class/v1/classes")
    fun listClassesByQuery(
        @QueryMap queryMap: Map<String, String>
    ): Single<ListClassBean>

    @POST("/api/comment/v1/addComment")
    @FormUrlEncoded
    fun addComment(
        @Field("sourceType") commentSourceType: Int,
        @Field("sourceId") commentSourceId: Long,
        @Field("content") content: String,
        @Field("parentId") parendId: Long? = null
    ): Single<JsonObject>

    /**
     * `categoryId` is a String and goes out verbatim. The Kotlin name `categroyId` is only the
     * parameter name; the wire name comes from the annotation.
     */
    @GET("/api/comm/v2/categories")
    fun listCommCategories(
        @Query("type") type: Int,
        @Query("categoryId") categroyId: String
    ): Single<com.alibaba.fastjson.JSONObject>

    /**
     * `category_id` is sent as `categoryId`. The reply is a fastjson tree the caller reads by key.
     */
    @GET("/api/studylist/v1/listStudyList")
    fun listStudyLists(
        @Query("scope") scope: Int,
        @Query("categoryId") category_id: String,
        @Query("type") type: Int,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Single<com.alibaba.fastjson.JSONObject>

    @GET("/api/studylist/v1/categories")
    fun listStudyCategories(): Single<com.alibaba.fastjson.JSONObject>

    /**
     * A delete done through a GET; the stage id rides in the query string.
     */
    @GET("/api/actionplan/v1/deleteUserStage")
    fun deleteUserStage(@Query("stageId") stageId: Long): Single<BaseBean>

    /**
     * The Boolean is written as "true" or "false", for example "isCorpCourse=true".
     */
    @GET("/api/course/v1/courseTags")
    fun listCourseTags(
        @Query("parentId") parentId: String,
        @Query("isCorpCourse") isCorpCourse: Boolean
    ): Single<com.alibaba.fastjson.JSONObject>

    /**
     * Pages lessons with `offset`/`count` plus an `order` value. The method below hits the same
     * path using `pageId`/`pageSize` instead.
     */
    @GET("/api/course/v1/listLessons")
    fun getCourseLessonList(
        @Query("courseId") courseId: Long,
        @Query("offset") offset: Int,
        @Query("count") count: Int,
        @Query("order") order: Int
    ): Observable<JsonObject>

    /**
     * Same path and `order` as `getCourseLessonList`, but the server gets `pageId` and `pageSize`
     * rather than `offset` and `count`.
     */
    @GET("/api/course/v1/listLessons")
    fun getLessonList(
        @Query("courseId") courseId: Long,
        @Query("pageId") pageId: Int,
        @Query("pageSize") pageSize: Int,
        @Query("order") order: Int
    ): Observable<JsonObject>

    /**
     * Adds `type` and `playable` to the paging. `listLessonDetails` sends the same five values and
     * differs only in the bean it parses into.
     */
    @GET("/api/course/v1/listLessons")
    fun listLessons(
        @Query("courseId") courseId: Long,
        @Query("offset") offset: Int,
        @Query("count") count: Int,
        @Query("type") type: Int,
        @Query("playable") playable: Int
    ): Single<ListLessonBean>

    /**
     * Both ids travel as query parameters of a GET.
     */
    @GET("/api/actionplan/v1/chooseStageOption")
    fun chooseStageOption(
        @Query("stageId") stageId: Long,
        @Query("optionId") optionId: Long
    ): Single<BaseBean>

    //拉取音频播放地址
    @GET("/co-pcs/play/book/audio/{bookId}")
    fun getBookAudioUrl(
        @Path("bookId") path: Long,
        @Query("isBackend") isBackend: Long,
        @Query("uid") uid: Long,
        @Query("ts") ts: Long,
        @Query("dl") dl: Long
    ): Single<ProtectUrlBean>

    //拉取视频播放地址，
    @GET("/co-pcs/play/lesson/video/{lessonId}")
    fun getLessonVideoUrl(
        @Path("lessonId") path: Long,
        @Query("isBackend") isBackend: Long,
        @Query("uid") uid: Long,
        @Query("ts") ts: Long,
        @Query("def") def: Long,
        @Query("dl") dl: Long
    ): Single<ProtectUrlBean>

    /**
     * Takes the same query set as the book audio call and fills `{lessonId}` from the first
     * argument. `getLessonAudioProtectUrl` hits this path too, taking a free-form query map and
     * returning the HTTP status.
     */
    @GET("/co-pcs/play/lesson/audio/{lessonId}")
    fun getLessonAudioUrl(
        @Path("lessonId") path: Long,
        @Query("isBackend") isBackend: Long,
        @Query("uid") uid: Long,
        @Query("ts") ts: Long,
        @Query("dl") dl: Long
    ): Single<ProtectUrlBean>

    /**
     * Takes no arguments; the reply is parsed into `StudyInfoBeans` inside `TypeWrapper`.
     */
    @GET("/api/my/v1/studyInfo")
    fun getStudyInfo(): Observable<TypeWrapper<StudyInfoBeans>>

    /**
     * Pages course play records; the next method does the same for books under a sibling path.
     */
    @GET("/api/playrecord/v1/listCourses")
    fun listCourseRecords(
        @Query("offset") offset: Int,
        @Query("count") count: Int
    )
            : Observable<TypeWrapper<CourseRecordsBean>>

    @GET("/api/playrecord/v1/listBooks")
    fun listBookRecords(
        @Query("offset") offset: Int,
        @Query("count") count: Int
    )
            : Observable<TypeWrapper<BookRecordsBean>>

    /**
     * A combined record list returned as a fastjson tree rather than a bean.
     */
    @GET("/api/playrecord/v1/listRecords")
    fun listPlayRecords(
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Single<com.alibaba.fastjson.JSONObject>

    /**
     * `ids` is one query value sent exactly as given, so several ids must already be joined into
     * that single string.
     */
    @GET("/api/playrecord/v1/delRecords")
    fun deleteRecords(
        @Query("ids") ids: String,
        @Query("type") type: Int
    ): Single<JsonObject>


    /**
     * Replies as an unparsed OkHttp body plus status. A non-2xx reply still arrives as a
     * successful emission, so callers check `isSuccessful`, and the `ResponseBody` has to be
     * closed or fully read to free the connection.
     */
    @POST("/api/playrecord/v2/batchRecord")
    @FormUrlEncoded
    fun batchRecordPlayRecords(@Field("records") data: String)
            : Single<Response<ResponseBody>>

    /**
     * The reply of this endpoint is left as raw JSON.
     */
    @GET("/api/playrecord/v1/batchRecord")
    fun batchRecord(): Single<JsonObject>

    /**
     * A POST with no form or body parameters, so Retrofit sends an empty request body.
     */
    @POST("/api/playrecord/v1/studyTime/batchRecord")
    fun batchRecordStudyTime(): Single<JsonObject>

    /**
     * With `Response<JsonObject>` the caller can read the status code. On a non-2xx reply,
     * `body()` is null and the text sits in `errorBody()`.
     */
    @FormUrlEncoded
    @POST("/api/playrecord/v1/studyTime/syncRecordsData")
    fun syncStudyRecordsData(@FieldMap params: Map<String, String>): Single<Response<JsonObject>>

    /**
     * Each map entry becomes one form field. The same pattern serves `userStudyCourseSaveSql`
     * below.
     */
    @FormUrlEncoded
    @POST("/api/playrecord/v2/studyTime/upload")
    fun uploadStudyTime(@FieldMap params: Map<String, String>): Single<JsonObject>

    @FormUrlEncoded
    @POST("/api/playrecord/v1/studyCount/save")
    fun userStudyCourseSaveSql(@FieldMap params: Map<String, String>): Single<JsonObject>

    /**
     * `sortMode` goes beside the paging values; the reply stays a Gson tree inside `TypeWrapper`.
     */
    @GET("/api/sub/v1/listSubs")
    fun listSubs(
        @Query("offset") offset: Int,
        @Query("count") count: Int,
        @Query("sortMode") sortMode: Int
    ): Observable<TypeWrapper<JsonObject>>

    /**
     * Identifies the subscription by `id` and `type` in the query.
     */
    @GET("/api/sub/v1/ack")
    fun ackSub(
        @Query("id") id: Long,
        @Query("type") type: Int
    ): Single<BaseBean>

    @GET("/api/sub/v1/cancel")
    fun cancelSubscribeCourse(
        @Query("id") id: Long,
        @Query("type") type: Int
    ): Single<BaseBean>

    /**
     * Uses the favourite-cancel path but sends the query names `id` and `type`, whereas
     * `removeFavorite` sends `contentId`.
     */
    @GET("/api/favor/v1/cancel")
    fun removeBookFromShelf(
        @Query("id") id: Long,
        @Query("type") type: Long
    ): Single<BaseBean>


    /**
     * Shares the `v2` tasks path but omits `taskStatus` and `type`, so only the content flags and
     * paging reach the server.
     */
    @GET("/api/my/v2/tasks")
    fun listTasksWithContents(
        @Query("withContents") withContents: Int,
        @Query("contentCount") contentCount: Int,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Observable<TypeWrapper<TaskListBaseBean>>

    /**
     * Sends a Long `type`. `cancelCollectBean` and `cancelCollectJson` hit the same path with an
     * Int `type`, which prints identically.
     */
    @GET("/api/collect/v1/cancel")
    fun cancelCollect(
        @Query("id") id: Long,
                @Query("type") type: Long
    ): Single<BaseBean>

    /**
     * The request is identical to `listIndexCoursesRx`; only the Rx type differs, `Single` versus
     * `Observable`.
     */
    @GET("/api/course/v1/listIndexCourses")
    fun listIndexCourses(): Single<ListIndexCoursesBean>

    @GET("/api/course/v1/listIndexCourses")
    fun listIndexCoursesRx(): Observable<ListIndexCoursesBean>

    /**
     * The same six query values as `listUserTasks`, left as raw JSON.
     */
    @GET("/api/my/v2/tasks")
    fun listTasks(
        @Query("taskStatus") taskStatus: Int,
        @Query("type") type: Int,
        @Query("withContents") withContents: Int,
        @Query("contentCount") contentCount: Int,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Single<JsonObject>

    /**
     * The bean type matches `listUserCourseCategories`, but that method uses a `user` sub-path and
     * a `Single`.
     */
    @GET("/api/course/v1/categories")
    fun getCourseCategories(): Observable<CourseCategoriesBean>

    @GET("/api/course/v1/user/categories")
    fun listUserCourseCategories(): Single<CourseCategoriesBean>

    /**
     * Posts a single integer form field.
     */
    @FormUrlEncoded
    @POST("/api/my/v1/markConfig")
    fun markConfig(@Field("configItem") configItem: Int): Single<JsonObject>

    /**
     * `likeCount` is nullable. A null drops the field, so the body holds only `id` and `type`.
     */
    @FormUrlEncoded
    @POST("/api/like/v1/like")
    fun likeItem(
        @Field("id") id: String,
        @Field("type") type: Int,
        @Field("likeCount") likeCount: Int?
    ): Single<BaseBean>

    /**
     * Either date field may be null and is then left out. Year null and month 3 post
     * "id=…&type=…&month=3".
     */
    @FormUrlEncoded
    @POST("/api/like/v1/like")
    fun likeItemWithDate(
        @Field("id") id: String,
        @Field("type") type: Int,
        @Field("year")year: Int?,
        @Field("month")month: Int?
    ): Single<BaseBean>

    /**
     * The same field set as `likeItemWithDate`, posted to the cancel path.
     */
    @FormUrlEncoded
    @POST("/api/like/v1/cancelLike")
    fun cancelLike(
        @Field("id") id: String,
        @Field("type") type: Int,
        @Field("year")year: Int?,
        @Field("month")month: Int?

    ): Single<BaseBean>

    /**
     * Each map entry becomes a query parameter; the Int values print as decimals.
     */
    @GET("/api/like/v1/likeUsers")
    fun listLikeUsers(@QueryMap params: Map<String, Int>): Single<PraiseUser>

    @GET("/api/course/v2/courseItems")
    fun getCourseItems(
        @Query("courseId") courseId: Long,
        @Query("offset") offset: Int,
        @Query("count") count: Int,
        @Query("fetchMode") fetchMode: Int
    ): Single<JsonObject>

    @GET
    fun fetchUrl(@Url path: String): Single<JsonObject>

    /**
     * All three identifiers go in the form body of a POST.
     */
    @POST("/api/comment/v1/deleteComment")
    @FormUrlEncoded
    fun deleteComment(
        @Field("sourceType") sourceType: Int,
        @Field("sourceId") sourceId: Long,
        @Field("commentId") commentId: Long
    ): Single<JsonObject>

    /**
     * Posts the code string together with an integer status.
     */
    @FormUrlEncoded
    @POST("/api/qrCode/v1/mark")
    fun markQrCode(
        @Field("qrCode") qrCode: String,
        @Field("status") status: Int
    ): Single<BaseBean>

    /**
     * Posts only the scanned code.
     */
    @FormUrlEncoded
    @POST("/api/qrCode/v1/loginScan")
    fun loginScan(
        @Field("qrCode") qrCode: String
    ): Single<BaseBean>

    /**
     * Has a `type` filter and returns raw JSON. `getStudyListItems` hits the same path without
     * `type` and parses into `StudyListBean`.
     */
    @GET("/api/studylist/v1/listStudyListItems")
    fun listStudyListItems(
        @Query("listId") listId: Long,
        @Query("offset") offset: Int,
        @Query("count") count: Int,
        @Query("type") type: Int
    ): Observable<JsonObject>

    @GET("/api/studylist/v1/listStudyListItems")
    fun getStudyListItems(
        @Query("listId") listId: Long,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Single<StudyListBean>

    /**
     * A typed GET with `examId` in the query. `getExamDetailForm` POSTs the same path with
     * `examId` in the form body and keeps raw JSON.
     */
    @GET("/api/exam/v1/detail")
    fun getExamDetail(@Query("examId") examId: Long): Single<ExerciseDetailBean>

    /**
     * `type` chooses which exam tasks are listed, followed by paging.
     */
    @GET("/api/exam/v1/listExamTasks")
    fun listExamTasks(
        @Query("type") type: Int,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Single<ExamDataBean>


    /**
     * Every answer entry travels in the URL query through the map. `submitAnswers` instead posts
     * one answers string to a `v2` path.
     */
    @GET("/api/exam/v1/submitAnswers")
    fun getExerciseSubmit(
        @QueryMap params: Map<String, String>
    ): Single<ExerciseListBean>

    /**
     * Keyed by `examId` and parsed into the same bean type as `getExerciseSubmit` and
     * `getExamResultDetail`.
     */
    @GET("/api/exam/v1/paper")
    fun getExamPaper(
        @Query("examId") examId: Long
    ): Single<ExerciseListBean>

    /**
     * Two flag/count pairs decide whether ranking and member lists are included and how many
     * entries each carries.
     */
    @GET("/api/class/v1/detail")
    fun getClassDetail(
        @Query("classId") classId: Long,
        @Query("withRanking") withRanking: Int,
        @Query("rankingCount") rankingCount: Int,
        @Query("withMember") withMember: Int,
        @Query("memberCount") memberCount: Int
    ): Single<ClassDetailDataBean>


    /**
     * The three class sub-lists (courses, tasks, members) are all paged by `classId`, `offset` and
     * `count`, and each parses into its own bean.
     */
    @GET("/api/class/v1/courses")
    fun listClassCourses(
        @Query("classId") classId: Long,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Single<ListCourseBean>

    @GET("/api/class/v1/tasks")
    fun listClassTasks(
        @Query("classId") classId: Long,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Single<ClassTaskDataBaseBean>

    /**
     * The `v2` classes list takes only paging, unlike the `v1` variants above with their course
     * flags.
     */
    @GET("/api/class/v2/classes")
    fun listClassesV2(
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Single<ClassDataBeanV2>

    @GET("/api/class/v1/members")
    fun listClassMembers(
        @Query("classId") classId: Long,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Single<ClassMemberListBaseBean>

    /**
     * Class contents come back as a raw Gson tree.
     */
    @GET("/api/class/v1/contents")
    fun listClassContents(
        @Query("classId") classId: Long,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Single<JsonObject>

    /**
     * POSTs the same six values as the `v2` tasks GET to a `v3` path, carried in the form body.
     */
    @POST("/api/my/v3/tasks")
    @FormUrlEncoded
    fun submitTasks(
        @Field("taskStatus") taskStatus: Int,
        @Field("type") type: Int,
        @Field("withContents") withContents: Int,
        @Field("contentCount") contentCount: Int,
        @Field("offset") offset: Int,
        @Field("count") count: Int
    ): Single<com.alibaba.fastjson.JSONObject>

    /**
     * The Kotlin parameter `classId` is sent under the query name `trainId`.
     */
    @GET("/api/train/v1/listContents")
    fun listTrainContents(
        @Query("trainId") classId: Long,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Single<JsonObject>

    /**
     * The same naming as above: `classId` in Kotlin, `trainId` on the wire.
     */
    @GET("/api/train/v1/listMembers")
    fun listTrainMembers(
        @Query("trainId") classId: Long,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Single<TrainMemberBaseBean>

    /**
     * The Kotlin `withMember` is sent as `withMembers`.
     */
    @GET("/api/train/v1/detail")
    fun getTrainDetail(
        @Query("trainId") trainId: Long,
        @Query("withMembers") withMember: Int,
        @Query("memberCount") memberCount: Int
    ): Single<TrainDetailBean>

    /**
     * Takes only `listId`; the other `studyListDetail` method also sends `type`.
     */
    @GET("/api/studylist/v1/studyListDetail")
    fun getStudyListDetailBean(
        @Query("listId") listId: Long
    ): Single<StudyListDetailBean>

    /**
     * This method and `addCollectItem` are the same request with the same reply type.
     * `addCollectJson` differs only in leaving the reply as raw JSON. All three send `ids`, while
     * the cancel calls send `id`.
     */
    @GET("/api/collect/v1/add")
    fun addCollectBean(
        @Query("ids") id: Long,
        @Query("type") type: Int
    ): Single<BaseBean>

    @GET("/api/collect/v1/add")
    fun addCollectItem(
        @Query("ids") id: Long,
        @Query("type") type: Int
    ): Single<BaseBean>

    @GET("/api/collect/v1/add")
    fun addCollectJson(
        @Query("ids") id: Long,
        @Query("type") type: Int
    ): Single<JsonObject>

    /**
     * The Kotlin `sortMode` is sent under the query name `sortModel`.
     */
    @GET("/api/collect/v1/listCollects")
    fun listCollects(
        @Query("type") type: Int,
        @Query("sortModel") sortMode: Int,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Single<CollectionBean>

    @GET("/api/collect/v1/cancel")
    fun cancelCollectBean(
        @Query("id") id: Long,
        @Query("type") type: Int
    ): Single<BaseBean>

    @GET("/api/collect/v1/cancel")
    fun cancelCollectJson(
        @Query("id") id: Long,
        @Query("type") type: Int
    ): Single<JsonObject>

    /**
     * The path has no leading slash, so Retrofit resolves it against the base URL's path. Paths
     * starting with "/" resolve from the host root, and the two agree only when the base URL has
     * no path segments.
     */
    @GET("api/course/v1/listAudioBooks")
    fun listAudioBooks(
        @Query("categoryId") categoryId: String,
        @Query("offset") offset: Int,
        @Query("count") count: Int,
        @Query("bizType") bizType: String,
        @Query("subBizType") subBizType: String
    ): Single<com.alibaba.fastjson.JSONObject>

    /**
     * Categories are chosen by an integer `resourceType`; the reply is a fastjson tree.
     */
    @GET("/api/course/v1/audioBook/categories")
    fun listAudioBookCategories(@Query("resourceType") resourceType: Int): Single<com.alibaba.fastjson.JSONObject>

    /**
     * Takes no arguments and parses the reply into `ListChatDetailBean`.
     */
    @GET("/api/discover/v1/listRemindData")
    fun listRemindData(): Single<ListChatDetailBean>

    /**
     * The live calls from here on are each keyed by `liveId` and are independent requests, so they
     * can run in any order or in parallel.
     */
    @GET("/api/live/v1/liveDetail")
    fun getLiveDetail(@Query("liveId") liveId: Long): Single<ChatDetail>

    @GET("/api/live/v1/config")
    fun getLiveConfig(@Query("liveId") liveId: Long): Single<ChatConfig>

    @GET("/api/live/v1/playStream")
    fun getLivePlayStream(@Query("liveId") liveId: Long): Single<PlayStream>

    @GET("/api/live/v1/assistants")
    fun getLiveAssistants(@Query("liveId") liveId: Long): Single<Assistants>

    @GET("/api/live/v1/banInfo")
    fun getLiveBanInfo(@Query("liveId") liveId: Long): Single<BanInfo>

    @GET("/api/live/v1/realData")
    fun getLiveRealData(@Query("liveId") liveId: Long): Single<RealData>

    /**
     * Adds the user's `uid` to `liveId`; the result stays raw JSON.
     */
    @GET("/api/live/v1/userBanStatus")
    fun getUserBanStatus(
        @Query("liveId") liveId: Long,
        @Query("uid") uid: Long
    ): Single<JsonObject>

    /**
     * The Long map values become decimal form fields. `unbanTalk` takes the same shape.
     */
    @FormUrlEncoded
    @POST("/api/live/v1/banTalk")
    fun banTalk(@FieldMap params:Map<String,Long>): Single<BaseBean>

    @FormUrlEncoded
    @POST("/api/live/v1/unBanTalk")
    fun unbanTalk(@FieldMap params:Map<String,Long>): Single<BaseBean>

    /**
     * `uids` is a single query value, so several ids must already be joined into it.
     */
    @GET("/api/user/v1/heads")
    fun getUserHeads(@Query("uids") uids: String): Single<Photo>

    /**
     * Posts `liveId` and `bizType` to the live subscribe path.
     */
    @FormUrlEncoded
    @POST("/api/live/v1/subscribe")
    fun postChatAction(@Field("liveId") liveId: Long, @Field("bizType") bizType: Int): Single<BaseBean>

    @GET("/api/live/v1/ticket")
    fun getChatTicket(): Single<JsonObject>

    /**
     * The book-side article call; `showCourseArticle` hits the course path with the same argument
     * and the same `DocBean`.
     */
    @GET("/api/book/v1/showArticle")
    fun showArticle(@Query("id") id: Long): Single<DocBean>

    @GET("/api/search/v1/config")
    fun getSearchConfig(): Single<SearchConfigBean>

    /**
     * `type` and `count` may be null and are then dropped. Type null, keyword "a", offset 0 and
     * count null send "keyword=a&offset=0". Retrofit URL-encodes the keyword.
     */
    @GET("/api/search/v2/complexSearch")
    fun complexSearch(
        @Query("type") type: Int?,
        @Query("keyword") keyword: String,
        @Query("offset") offset: Int,
        @Query("count") count: Int?
    ): Single<JsonObject>

    @GET("/api/book/v1/listIndexBooks")
    fun listIndexBooks(): Single<ListIndexBooksBean>

    /**
     * Only a count is sent; the reply is `BooksBean`.
     */
    @GET("/api/book/v1/listRandomBooks")
    fun listRandomBooks(@Query("count") count: Int): Single<BooksBean>

    /**
     * Coordinates are sent as Strings. The `Response` wrapper exposes the status, and a non-2xx
     * reply leaves `body()` null.
     */
    @GET("/api/book/v1/bookDetail")
    fun getBookDetail(
        @Query("bookId") bookId: Long,
        @Query("longitude") longitude: String,
        @Query("latitude") latitude: String
    ): Single<Response<BookDetailBean>>

    /**
     * Three methods share this path: this one wraps the bean in `Response`, `getCourseDetailJson`
     * keeps raw JSON, and `getCourseDetailV2` uses `ResponseWrapper`.
     */
    @GET("/api/course/v2/courseDetail")
    fun getCourseDetail(@Query("courseId") courseId: Long): Observable<Response<CourseDetailBean>>

    @GET("/api/course/v2/courseDetail")
    fun getCourseDetailJson(@Query("courseId") courseId: Long): Single<JsonObject>

    /**
     * Each map entry becomes a query parameter with a decimal Long value.
     */
    @GET("/api/playable/v1/list")
    fun listPlayable(@QueryMap params: Map<String, Long>): Single<ListLessonDetailBean>

    /**
     * Takes no arguments; `syncBook` below is its book counterpart.
     */
    @GET("/api/playrecord/v1/syncCourse")
    fun syncCourse(): Observable<CourseRecordsDataBean>

    @GET("/api/playrecord/v1/syncBook")
    fun syncBook(): Observable<BookRecordHttpBean>

    /**
     * Fills `{bookId}` in the path and appends each map entry as a query parameter. Because the
     * reply is a `Response`, status codes reach the caller instead of becoming errors.
     */
    @GET("/co-pcs/play/book/audio/{bookId}")
    fun getBookProtectUrl(
        @Path("bookId") bookId: Long,
        @QueryMap params: Map<String, String>
    ): Single<Response<ProtectUrlBean>>

    /**
     * Each entry becomes one form field.
     */
    @FormUrlEncoded
    @POST("/api/playCount/v1/reportPlayCount")
    fun reportPlayCount(@FieldMap params: Map<String, String>): Single<JsonObject>

    /**
     * Takes no arguments; the result is parsed into `GetCaptchaBean`.
     */
    @GET("/api/passport/v1/getCaptcha")
    fun getCaptcha(): Single<GetCaptchaBean>

    /**
     * Each entry becomes one form field; the result is a plain `BaseBean`.
     */
    @FormUrlEncoded
    @POST("/api/passport/v1/validateCaptcha")
    fun validateCaptcha(@FieldMap params: Map<String, String>): Single<BaseBean>

    /**
     * Sends the mobile number and an integer type as query parameters.
     */
    @GET("/api/comm/v1/sendSmsCode")
    fun sendSmsCode(
        @Query("mobile") mobile: String,
        @Query("smsType") smsType: Int
    ): Single<BaseBean>

    /**
     * The whole registration payload is one form field named `registerCorpRequest`, so it must
     * already be serialized into a string.
     */
    @FormUrlEncoded
    @POST("/api/corp/v1/register")
    fun registerCorp(
        @Field("registerCorpRequest") key: String
    ): Single<UserInfoBean>

    /**
     * `smsType` is a Long here. The `v3` variant sends a String `templateId` in its place.
     */
    @GET("/api/comm/v1/validateSmsCode")
    fun validateSmsCode(
        @Query("mobile") mobile: String,
        @Query("smsType") smsType: Long,
        @Query("smscode") smscode: String
    ): Single<SmsCodeBean>

    @GET("/api/comm/v3/validateSmsCode")
    fun validateSmsCodeWithTemplate(
        @Query("mobile") mobile: String,
        @Query("templateId") templateId: String,
        @Query("smscode") smscode: String
    ): Single<SmsCodeBean>

    /**
     * The login calls below take form maps or fields and parse into `UserInfoBean`.
     */
    @FormUrlEncoded
    @POST("/api/passport/v1/oneKeyLogin")
    fun oneKeyLogin(
        @FieldMap params: Map<String, String>
    ): Single<UserInfoBean>

    @FormUrlEncoded
    @POST("/api/passport/v2/pwdLogin")
    fun pwdLogin(@FieldMap params: Map<String, String>): Single<UserInfoBean>

    /**
     * Posts `code` and `state` as form fields.
     */
    @FormUrlEncoded
    @POST("/api/wechat/v1/callback")
    fun wechatCallback(
        @Field("code") code: String,
        @Field("state") state: String
    ): Single<UserInfoBean>

    /**
     * The authorize and unbind calls both return `WeChatBean` and take no arguments.
     */
    @GET("/api/wechat/v1/authorize")
    fun authorizeWeChat(): Single<WeChatBean>

    @GET("/api/wechat/v1/unbind")
    fun unbindWeChat(): Single<WeChatBean>

    /**
     * Unlike the other logins, this one wraps the bean in `Response`, so the caller sees the
     * status and a null body on failure.
     */
    @FormUrlEncoded
    @POST("/api/passport/v3/fastLogin")
    fun fastLogin(
        @FieldMap params: Map<String, String>
    ): Single<Response<UserInfoBean>>

    /**
     * All four values go in the query string of a GET.
     */
    @GET("/api/wechat/v2/bindMobile")
    fun bindMobile(
        @Query("smsType") smsType: String,
        @Query("mobile") mobile: String,
        @Query("smscode") smscode: String,
        @Query("token") token: String
    ): Single<BaseBean>

    /**
     * 传入参数属性为空则跳过这个参数
     */
    @GET("/api/my/v1/modifyUserInfo")
    fun modifyUserInfo(
        @Query("nickname") nickname: String?,
        @Query("gender") gender: Int?,
        @Query("remark") remark: String?
    ): Single<UserInfoBean>

    /**
     * All four values are query parameters.
     */
    @GET("/api/my/v1/modifyMobile")
    fun modifyMobile(
        @Query("originMobile") originMobile: String,
        @Query("newMobile") newMobile: String,
        @Query("smscode") smscode: String,
        @Query("token") token: String
    ): Single<BaseBean>

    /**
     * Parses into the same `EnterpriseInfoBean` that `getEnterpriseInfo` returns.
     */
    @FormUrlEncoded
    @POST("/api/my/v1/switchEnterprise")
    fun switchEnterprise(
        @FieldMap params: Map<String, String>
    ): Single<EnterpriseInfoBean>

    @GET("/api/index/v1/enterpriseInfo")
    fun getEnterpriseInfo()
            : Single<EnterpriseInfoBean>

    /**
     * Sends three String values as query parameters.
     */
    @GET("/api/my/v1/bindPassport")
    fun bindPassport(
        @Query("passportType") passportType: String,
        @Query("passport") passport: String,
        @Query("verifyCode") verifyCode: String
    ): Single<BaseBean>

    /**
     * A POST whose values all go in its form body, so none of them shows up in the request URL.
     */
    @FormUrlEncoded
    @POST("/api/passport/v2/modifyPwd")
    fun modifyPassword(
        @Field("passport") passport: String,
        @Field("newPwd") newPwd: String,
        @Field("token") token: String
    ): Single<BaseBean>

    /**
     * Sends the same five query values as `listLessons`; only the bean it parses into differs.
     */
    @GET("/api/course/v1/listLessons")
    fun listLessonDetails(
        @Query("courseId") courseId: Long,
        @Query("offset") offset: Int,
        @Query("count") count: Int,
        @Query("type") type: Int,
        @Query("playable") playable: Int

    ): Single<ListLessonDetailBean>

    /**
     * The one-shot form. `getLessonDetailRx` sends the same request and delivers it in
     * `TypeWrapper` through an `Observable`.
     */
    @GET("/api/course/v3/lessonDetail")
    fun getLessonDetail(
        @Query("lessonId") lessonId: Long,
        @Query("longitude") longitude: String,
        @Query("latitude") latitude: String
    ): Single<LessonDetailBean>


    @GET("/api/course/v3/lessonDetail")
    fun getLessonDetailRx(
        @Query("lessonId") lessonId: Long,
        @Query("longitude") longitude: String,
        @Query("latitude") latitude: String
    ): Observable<TypeWrapper<LessonDetailBean>>

    /**
     * Video, audio and document URLs for a lesson share one shape: `{lessonId}` in the path, a
     * free-form query map, and a `Response` carrying `ProtectUrlBean`.
     */
    @GET("/co-pcs/play/lesson/video/{lessonId}")
    fun getLessonVideoProtectUrl(
        @Path("lessonId") lessonId: Long,
        @QueryMap params: Map<String, String>
    ): Single<Response<ProtectUrlBean>>

    @GET("/co-pcs/play/lesson/audio/{lessonId}")
    fun getLessonAudioProtectUrl(
        @Path("lessonId") lessonId: Long,
        @QueryMap params: Map<String, String>
    ): Single<Response<ProtectUrlBean>>

    @GET("/co-pcs/play/lesson/doc/{lessonId}")
    fun getLessonDocUrl(
        @Path("lessonId") lessonId: Long,
        @QueryMap params: Map<String, String>
    ): Single<Response<ProtectUrlBean>>

    /**
     * The same shape as the lesson URL calls, but keyed by `sourceId` and parsed into `AiDocBean`
     * without a `Response` wrapper.
     */
    @GET("/co-pcs/play/aiText/{sourceId}")
    fun getAiDoc(
        @Path("sourceId") sourceId: Long,
        @QueryMap params: Map<String, String>
    ): Single<AiDocBean>

    @GET("/api/course/v1/showArticle")
    fun showCourseArticle(@Query("id") id: Long): Single<DocBean>

    /**
     * Takes no arguments and returns `BaseBean`.
     */
    @GET("/api/passport/v1/logout")
    fun logout(): Single<BaseBean>

    /**
     * Calls the VIP-expiry path and parses into `CheckVipExpireBean`.
     */
    @GET("/api/my/v1/checkVipExpire")
    fun getUserTickets(): Observable<CheckVipExpireBean>

    /**
     * A list value is posted as repeated fields, so ["a", "b"] posts "imageInfo=a&imageInfo=b".
     * The null default leaves the field out.
     */
    @FormUrlEncoded
    @POST("/api/actionplan/v1/addPractice")
    fun addPractice(
        @Field("stageId") stageId: Long,
        @Field("optionId") optionId: Long,
        @Field("content") content: String,
        @Field("imageInfo") imageInfo: List<String>? = null
    ): Observable<AddPracticeBean>

    /**
     * Keyed by `optionId`, whereas the like and cancel-like calls below are keyed by `practiceId`.
     */
    @GET("/api/actionplan/v1/deletePractice")
    fun deletePractice(
        @Query("optionId") optionId: Long
    ): Single<BaseBean>

    @GET("/api/actionplan/v1/like")
    fun likePractice(
        @Query("practiceId") practiceId: Long
    ): Single<BaseBean>

    @GET("/api/actionplan/v1/cancelLike")
    fun cancelLikePractice(
        @Query("practiceId") practiceId: Long
    ): Single<BaseBean>

    /**
     * Pages practices for one `optionId`.
     */
    @GET("/api/actionplan/v1/listPractices")
    fun listPractices(
        @Query("optionId") optionId: Long,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Single<ListPracticesBean>

    /**
     * Takes no arguments; `listUserDoingStages` narrows the list to one `courseId`.
     */
    @GET("/api/actionplan/v1/listUserStages")
    fun listUserStages(): Single<ListUserStagesBean>

    @GET("/api/actionplan/v1/stageDetail")
    fun getStageDetail(@Query("stageId") stageId: Long): Single<StageDetailBean>

    @GET("/api/actionplan/v1/listUserDoingStages")
    fun listUserDoingStages(
        @Query("courseId") courseId: Long
    ): Single<ListUserDoingStagesBean>

    /**
     * The class version of `getRankingList`: it adds `classId` first and returns the same bean
     * type.
     */
    @GET("/api/study/v1/classRankinglist")
    fun getClassRankingList(
        @Query("classId") classId: Long,
        @Query("year") year: Int,
        @Query("month") month: Int,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Single<RankingListNetBean>

    /**
     * The notice calls below all keep raw Gson replies, so callers read fields by name.
     */
    @GET("/api/notice/v1/getLatestNotices")
    fun listLatestNotices(
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Single<JsonObject>

    @GET("/api/notice/v1/getNewNoticeCount")
    fun getNewNoticeCount(): Single<JsonObject>

    @GET("/api/notice/v1/markRead")
    fun markNoticeRead(
        @Query("noticeId") noticeId: Long
    ): Single<JsonObject>

    @GET("/api/notice/v1/noticeAck")
    fun noticeAck(): Single<JsonObject>

    /**
     * `bizTypes` is one form value, so several types must already be joined into it.
     */
    @FormUrlEncoded
    @POST("/api/notice/v1/getNewNoticeCountByTypes")
    fun getNewNoticeCountByTypes(
        @Field("bizTypes") bizTypes: String
    ): Single<JsonObject>

    /**
     * `id` and `type` select what the share info describes.
     */
    @GET("/api/share/v1/info")
    fun getShareInfo(
        @Query("id") id: Long,
        @Query("type") type: Int
    ): Single<JsonObject>

    /**
     * Takes one integer `type`; the reply is a Gson tree in an `Observable`.
     */
    @GET("/api/comm/v1/categories")
    fun getCommCategories(@Query("type") type: Int): Observable<JsonObject>

    /**
     * `categoryId` defaults to -1, which is a real value, so leaving it out still sends
     * "categoryId=-1". Because `offset` and `count` follow with no defaults, a caller that skips
     * `categoryId` must pass them by name.
     */
    @GET("/api/course/v1/user/courses")
    fun listUserCourses(
        @Query("categoryId") categoryId: Long = -1L,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Single<ListCourseBean>

    /**
     * `type` selects the course list, followed by paging.
     */
    @GET("/api/my/v1/courses")
    fun listMyCourses(
        @Query("type") type: Int,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Single<JsonObject>

    /**
     * The relative path resolves against the base URL's path, not the host root.
     */
    @FormUrlEncoded
    @POST("api/weike/v1/updateShelfStatus")
    fun updateShelfStatus(
        @Field("courseId") courseId: Long,
        @Field("shelfStatus") shelfStatus: Int
    ): Single<JsonObject>

    /**
     * The whole request is one pre-serialized string field; `addWeikeItem` below works the same
     * way.
     */
    @FormUrlEncoded
    @POST("/api/weike/v1/create")
    fun createWeike(@Field("weikeRequest") weikeRequest: String): Single<JsonObject>

    @FormUrlEncoded
    @POST("/api/weike/v1/addItem")
    fun addWeikeItem(@Field("weikeItemRequest") weikeItemRequest: String): Single<JsonObject>

    @POST("/api/comm/v1/uploadPic")
    @Multipart
    fun uploadPictures(@PartMap pictures: Map<String, @JvmSuppressWildcards RequestBody>): Single<UploadImgsBean>

    /**
     * `HashMap` is invariant in its value type, so no wildcard appears and no suppression is
     * needed.
     */
    @Multipart
    @POST("/upload/picture")
    fun uploadPictureMap(@PartMap parts: HashMap<String, RequestBody>): Single<JsonObject>

    @Multipart
    @POST("/upload/picture")
    fun uploadPicture(@Part part: MultipartBody.Part): Single<JsonObject>

    /**
     * A null `isWeikeAudio` leaves that part out, so only the file part is sent.
     */
    @Multipart
    @POST("/upload/audio")
    fun uploadAudio(
        @Part part: MultipartBody.Part,
        @Part("isWeikeAudio") isWeikeAudio: RequestBody?
    ): Single<JsonObject>


    /**
     * Shares its path with `getCourseDetail` and `getCourseDetailJson`; only the wrapper type
     * differs.
     */
    @GET("/api/course/v2/courseDetail")
    fun getCourseDetailV2(@Query("courseId") courseId: Long): Observable<ResponseWrapper<CourseDetailBean>>

    /**
     * Hits the same path as `listInnerCourseCategories` but keeps the reply as raw JSON.
     */
    @GET("/api/course/v1/corpTags")
    fun getCorpTags(): Single<JsonObject>

    /**
     * Like `createWeike`, it posts a single pre-serialized `weikeRequest` field.
     */
    @FormUrlEncoded
    @POST("/api/weike/v1/update")
    fun updateWeike(@Field("weikeRequest") weikeRequest: String): Single<JsonObject>

    /**
     * Another relative path, resolved against the base URL's path.
     */
    @FormUrlEncoded
    @POST("api/weike/v1/delete")
    fun deleteWeike(@Field("courseId") courseId: Long): Single<JsonObject>

    /**
     * The Kotlin `fileUrls` is sent as `itemIds`.
     */
    @FormUrlEncoded
    @POST("/api/weike/v1/updateCoursewareItems")
    fun updateCoursewareItems(
        @Field("courseId") courseId: Long,
        @Field("itemIds") fileUrls: String
    ): Single<JsonObject>

    /**
     * `withItemIndexes` is an integer form flag.
     */
    @FormUrlEncoded
    @POST("/api/weike/v1/listCoursewareItems")
    fun listCoursewareItems(
        @Field("courseId") courseId: Long,
        @Field("withItemIndexes") withItemIndexes: Int
    ): Single<JsonObject>

    /**
     * The same two fields as `deleteCoursewareItems`, posted to a different path; `itemIds` is one
     * joined string.
     */
    @FormUrlEncoded
    @POST("/api/weike/v1/deleteItems")
    fun deleteItems(
        @Field("courseId") courseId: Long,
        @Field("itemIds") itemIds: String
    ): Single<JsonObject>

    @FormUrlEncoded
    @POST("/api/weike/v1/deleteCoursewareItems")
    fun deleteCoursewareItems(
        @Field("courseId") courseId: Long,
        @Field("itemIds") itemIds: String
    ): Single<JsonObject>

    /**
     * Here the Kotlin `fileUrls` is sent as `itemUrls`.
     */
    @FormUrlEncoded
    @POST("/api/weike/v1/addCoursewareItems")
    fun addCoursewareItems(
        @Field("courseId") courseId: Long,
        @Field("itemUrls") fileUrls: String
    ): Single<JsonObject>

    /**
     * A GET paged by `courseId`, `offset` and `count`.
     */
    @GET("/api/weike/v1/listItems")
    fun listWeikeItems(
        @Query("courseId") courseId: Long,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Single<JsonObject>

    /**
     * The Kotlin `categroyId` is sent under the query name `navId`.
     */
    @GET("/api/page/v1/navData")
    fun getPageNavData(
        @Query("navId") categroyId: Int,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Single<com.alibaba.fastjson.JSONObject>

    /**
     * `moduleId` plus paging; the reply is a fastjson tree.
     */
    @GET("/api/page/v1/moduleData")
    fun getModuleDataPage(
        @Query("moduleId") moduleId: Int,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Single<com.alibaba.fastjson.JSONObject>

    /**
     * The catalogue-style calls below take a String id plus paging and return fastjson trees.
     */
    @GET("/api/course/v1/listResourceByTags")
    fun listResourceByTags(
        @Query("tagId") tagId: String,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Single<com.alibaba.fastjson.JSONObject>

    @GET("/api/course/v1/listFree")
    fun listFree(
        @Query("categoryId") categroyId: String,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Single<com.alibaba.fastjson.JSONObject>

    @GET("/api/course/v1/listVipCourses")
    fun listVipCourses(
        @Query("categoryId") categroyId: String,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Single<com.alibaba.fastjson.JSONObject>


    /**
     * Overloads the earlier `listCorpCourses` on the same path. It sends only `corpTagId`,
     * `offset` and `count`, and returns fastjson.
     */
    @GET("/api/course/v1/listCorpCourses")
    fun listCorpCourses(
        @Query("corpTagId") tagId: String,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Single<com.alibaba.fastjson.JSONObject>

    /**
     * Shares its path with `getCorpTags`; this one parses into a typed bean inside `TypeWrapper`.
     */
    @GET("/api/course/v1/corpTags")
    fun listInnerCourseCategories(): Observable<TypeWrapper<InnerCourseCategoriesBean>>


    /**
     * The path starts with an `admin` prefix rather than `api`.
     */
    @GET("/admin/api/upload/getCourseProgress")
    fun getCourseProgress(@Query("courseId") courseId: Long): Single<JsonObject>

    /**
     * Posts `examId` in the form body.
     */
    @FormUrlEncoded
    @POST("/api/exam/v1/startExam")
    fun startExam(
        @Field("examId") examId: Long): Single<JsonObject>

    /**
     * POSTs to the path that `getExamDetail` reads with a GET, with `examId` in the form instead
     * of the query.
     */
    @FormUrlEncoded
    @POST("/api/exam/v1/detail")
    fun getExamDetailForm(
        @Field("examId") examId: Long): Single<JsonObject>


    /**
     * The answers, the result and the save calls are keyed by `userExamId`, not `examId`.
     * `answers` is one pre-built string, and the path is relative.
     */
    @FormUrlEncoded
    @POST("api/exam/v2/submitAnswers")
    fun submitAnswers(
        @Field("userExamId") userExamId: Long,
        @Field("answers") answers: String
    ): Single<JsonObject>

    /**
     * Adds an integer `examType` to the fields `submitAnswers` sends.
     */
    @FormUrlEncoded
    @POST("api/exam/v1/saveAnswers")
    fun saveAnswers(
        @Field("userExamId") userExamId: Long,
        @Field("answers") answers: String,
        @Field("examType") examType: Int
    ): Single<JsonObject>

    /**
     * The Boolean posts as "loadDetail=true" or "loadDetail=false".
     */
    @FormUrlEncoded
    @POST("api/exam/v1/examResult")
    fun getExamResult(
        @Field("userExamId") userExamId: Long,
        @Field("loadDetail") loadDetail: Boolean
    ): Single<JsonObject>

    /**
     * The same resource as `getExamResult`, fetched by GET with an absolute path and parsed into
     * `ExerciseListBean`.
     */
    @GET("/api/exam/v1/examResult")
    fun getExamResultDetail(
        @Query("userExamId") userExamId: Long): Single<ExerciseListBean>


    /**
     * Takes no arguments; the reply stays raw JSON.
     */
    @GET("/api/my/v1/ticketInfo")
    fun getTicketInfo(): Single<JsonObject>

    /**
     * Both homepage calls take the `uid` of the user whose page is shown.
     */
    @GET("/api/homepage/v1/listRecentRecords")
    fun listRecentRecords(
        @Query("uid") uid: Long
    ): Single<JsonObject>

    @GET("/api/homepage/v1/info")
    fun getHomepageInfo(
        @Query("uid") uid: Long
    ): Single<MemberPageBaseBean>

    /**
     * Posts the scanned URL and parses into `TransferUrlBean`.
     */
    @POST("/api/qrCode/v1/transfer")
    @FormUrlEncoded
    fun transferUrl(
        @Field("scanUrl") scanUrl: String
    ): Single<TransferUrlBean>

    /**
     * Takes no arguments and parses into `TeamList`.
     */
    @GET("/api/comm/v1/industries")
    fun listIndustries(): Single<TeamList>

    /**
     * Two discover lists below share one shape: paging only, with a Gson tree inside
     * `ResponseWrapper`.
     */
    @GET("/api/discover/v1/listPartyBuildingCourses")
    fun listPartyBuildingCourses(
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Observable<ResponseWrapper<JsonObject>>

    @GET("/api/discover/v1/listEnjoyCourses")
    fun listEnjoyCourses(
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Observable<ResponseWrapper<JsonObject>>

    /**
     * Takes no arguments and returns raw JSON.
     */
    @GET("/api/config/v1/agreement")
    fun getAgreement(): Single<JsonObject>

    //首页角标数
    @GET("/api/notice/v1/badgeCounts")
    fun getBadgeCounts(@Query("types") types: String): Single<JsonObject>

    //企业注册码
    @GET("/api/corp/v1/registerInfo")
    fun getRegisterInfo(): Single<JsonObject>

    //上报用户状态
    @FormUrlEncoded
    @POST("/api/my/v1/reportStatus")
    fun reportStatus(@Field("status") status: Int): Single<JsonObject>

    /**
     * Parses straight into `MineItem`.
     */
    @GET("/api/config/v1/mine/configs")
    fun getMineConfigs(): Single<MineItem>
    /**
     * 屏幕常亮状态
     */
    @GET("/api/config/v1/getScreen")
    fun getScreen(): Single<JsonObject>

    /**
     * Takes no arguments and returns raw JSON.
     */
    @GET("/api/config/v1/query")
    fun queryConfig(): Single<JsonObject>

    /** 课程分类: categories, and sub-categories under parentId (course catalogue). */
    @GET("/api/course/v1/catalogue/categories")
    fun getCategoriesById(@Query("type") type: Int, @Query("parentId") parentId: String): Observable<com.alibaba.fastjson.JSONObject>

    /**
     * The same categories path as `getCategoriesById`, filtered by `flag` and a Boolean written as
     * "true" or "false".
     */
    @GET("/api/course/v1/catalogue/categories")
    fun getCategoriesByFlag(@Query("flag") flag: String, @Query("hasSubCategory") hasSubCategory: Boolean): Observable<com.alibaba.fastjson.JSONObject>

    /** Courses of a category ordered by play count; order 0 is descending. */
    @GET("/api/course/v1/catalogue/sortedCourses")
    fun getSortedCourseList(
        @Query("categoryId") categoryId: String,
        @Query("offset") offset: Int,
        @Query("count") count: Int,
        @Query("order") order: String,
        @Query("tag") tag: String
    ): Observable<com.alibaba.fastjson.JSONObject>

    /**
     * The three-argument form. The overload below adds `filterTag` and `filterValue`, each left
     * out when null.
     */
    @GET("/api/course/v1/catalogue/courses")
    fun getCourseList(@Query("categoryId") categoryId: String, @Query("offset") offset: Int, @Query("count") count: Int): Observable<com.alibaba.fastjson.JSONObject>

    /** The enterprise's own courses of a category. */
    @GET("/api/course/v1/catalogue/courses?corp=1")
    fun getPagedCourseList(@Query("categoryId") categoryId: String, @Query("offset") offset: Int, @Query("count") count: Int): Observable<com.alibaba.fastjson.JSONObject>

    /** Newest courses first. */
    @GET("/api/course/v1/catalogue/recentCourses")
    fun getRecentCourseList(@Query("categoryId") categoryId: String, @Query("offset") offset: Int, @Query("count") count: Int): Observable<com.alibaba.fastjson.JSONObject>

    /**
     * The categories path with only `type`.
     */
    @GET("/api/course/v1/catalogue/categories")
    fun getCategoryList(@Query("type") type: Int): Observable<com.alibaba.fastjson.JSONObject>

    /**
     * With both filters null the request equals the three-argument `getCourseList`; a filter pair
     * of "a" and "b" adds "&filterTag=a&filterValue=b".
     */
    @GET("/api/course/v1/catalogue/courses")
    fun getCourseList(
        @Query("categoryId") categoryId: String,
        @Query("offset") offset: Int,
        @Query("count") count: Int,
        @Query("filterTag") filterTag: String?,
        @Query("filterValue") filterValue: String?
    ): Observable<com.alibaba.fastjson.JSONObject>

    /** Bare courses of a category, not wrapped as rows. */
    @GET("/api/course/v1/catalogue/singleCourses")
    fun getSingleCourseList(@Query("categoryId") categoryId: Int, @Query("offset") offset: Int, @Query("count") count: Int): Observable<com.alibaba.fastjson.JSONObject>

    /**
     * The sorted path with an Int `categoryId`. Unlike `getSortedCourseList`, it sends no `order`
     * or `tag`.
     */
    @GET("/api/course/v1/catalogue/sortedCourses")
    fun getCourseListBySort(@Query("categoryId") categoryId: Int, @Query("offset") offset: Int, @Query("count") count: Int): Observable<com.alibaba.fastjson.JSONObject>

    /**
     * The same request text as the three-argument `getCourseList`, except that `categoryId` is an
     * Int.
     */
    @GET("/api/course/v1/catalogue/courses")
    fun getCourseListByFilter(@Query("categoryId") categoryId: Int, @Query("offset") offset: Int, @Query("count") count: Int): Observable<com.alibaba.fastjson.JSONObject>

    /**
     * Takes a String `categoryId` and sends the same three values as the three-argument
     * `getCourseList`.
     */
    @GET("/api/course/v1/catalogue/courses")
    fun getTaggedCourseList(@Query("categoryId") categoryId: String, @Query("offset") offset: Int, @Query("count") count: Int): Observable<com.alibaba.fastjson.JSONObject>

    /** 专题: topic lists by category. */
    @GET("/api/topic/v1/listTopics")
    fun getTopicList(
        @Query("scope") scope: Int,
        @Query("categoryId") categoryId: String,
        @Query("type") type: Int,
        @Query("offset") offset: Int,
        @Query("count") count: Int
    ): Observable<com.alibaba.fastjson.JSONObject>

    /**
     * Takes no arguments; the reply is a fastjson tree.
     */
    @GET("/api/topic/v1/categories")
    fun getTopicCategories(): Observable<com.alibaba.fastjson.JSONObject>

    /** 新任务: the user's new tasks and how many there are (discover's task notice). */
    @GET("/api/task/v1/newTasks")
    fun getNewTaskList(@Query("offset") offset: Int, @Query("count") count: Int): Observable<JsonObject>

    /**
     * The count and mark-read calls take no arguments and return raw JSON.
     */
    @GET("/api/task/v1/newTaskCount")
    fun getNewTaskCount(): Observable<JsonObject>

    @GET("/api/task/v1/markTasksRead")
    fun markTasksRead(): Observable<JsonObject>

    /** 订阅书单 / 取消订阅 */
    @GET("/api/sub/v1/subscribe")
    fun subscribeStudyList(@Query("listId") listId: Long): Single<BaseBean>

    /**
     * The counterpart of `subscribeStudyList`, keyed by the same `listId`.
     */
    @GET("/api/sub/v1/unsubscribe")
    fun unsubscribeStudyList(@Query("listId") listId: Long): Single<BaseBean>

    /** 专题订阅 / 取消订阅 (JSON answer) */
    @GET("/api/sub/v1/subscribe")
    fun addSubJson(@Query("listId") listId: Long, @Query("type") type: Int): Single<JsonObject>

    /**
     * Shares its path with `unsubscribeStudyList` but adds `type` and keeps raw JSON.
     */
    @GET("/api/sub/v1/unsubscribe")
    fun cancelSubJson(@Query("listId") listId: Long, @Query("type") type: Int): Single<JsonObject>

    /**
     * The same argument shape as `getMultiTopicListAlt`, pointed at a different topic path.
     */
    @GET("/api/topic/v1/listMultiTopics")
    fun getMultiTopicList(@Query("categoryId") categoryId: Int, @Query("offset") offset: Int, @Query("count") count: Int): Observable<com.alibaba.fastjson.JSONObject>

    @GET("/api/topic/v1/listSeriesTopics")
    fun getMultiTopicListAlt(@Query("categoryId") categoryId: Int, @Query("offset") offset: Int, @Query("count") count: Int): Observable<com.alibaba.fastjson.JSONObject>

    /**
     * Posts one integer `type` field.
     */
    @FormUrlEncoded
    @POST("/api/user/v1/register")
    fun register(@Field("type") type: Int): Observable<JsonObject>

    /**
     * Each map key names a part. Turning each `File` into a part body depends on a request-body
     * converter for `File` being registered on the Retrofit instance.
     */
    @Multipart
    @POST("/api/actionplan/v1/uploadPic")
    fun uploadImages(@PartMap files: Map<String, @JvmSuppressWildcards File>): Single<UploadImgsBean>

    /**
     * This overload takes a String id and adds `bizId` and `subType`. `cancelFavorite` below sends
     * the same four names to the cancel path.
     */
    @GET("/api/favor/v1/add")
    fun addFavorite(
        @Query("contentId") objId: String,
        @Query("bizId") bizId: Int,
        @Query("type") objType: Int,
        @Query("subType") subType: Int
    ): Single<BaseBean>

    @GET("/api/favor/v1/cancel")
    fun cancelFavorite(
        @Query("contentId") objId: String,
        @Query("bizId") bizId: Int,
        @Query("type") objType: Int,
        @Query("subType") subType: Int
    ): Single<BaseBean>

    /**
     * Each entry becomes one form field.
     */
    @FormUrlEncoded
    @POST("/api/report/v1/reportObject")
    fun reportObject(@FieldMap params: Map<String, String>): Single<JsonObject>

    /**
     * `lessonRecords` is one pre-serialized string, and the reply parses into an `HttpResult` type
     * from another package.
     */
    @FormUrlEncoded
    @POST("/api/playrecord/v1/syncLessonRecords")
    fun syncLessonRecords(@Field("lessonRecords") lessonRecords: String): Single<com.ximalaya.ting.android.clean.network.Request2.HttpResult>

    /**
     * Holds compile-time constants; `const val` values are inlined into every call site.
     */
    companion object {

        // The key constants hold the literal field names "examId", "enterpriseId" and "answers".
        @SourceOnly
        const val examIdKey = "examId"

        @SourceOnly
        const val enterpriseIdKey = "enterpriseId"

        @SourceOnly
        const val answersKey = "answers"

        // Only `ZERO_VALUE`, `TWO_VALUE` and `ONE_VALUE` are numeric, holding 0, 2 and 1.
        @SourceOnly
        const val ZERO_VALUE = 0

        @SourceOnly
        const val TWO_VALUE = 2

        // Behaves like the other constants. It simply lacks the `@SourceOnly` marker, which has no
        // runtime effect.
        const val ONE_VALUE = 1

        // With SOURCE retention the marker is dropped at compile time. It never reaches class
        // files, so reflection cannot see it.
        @Retention(AnnotationRetention.SOURCE)
        annotation class SourceOnly
    }

}
