/*
 * Turns deep-link URIs and web links into app screens. Each companion function reads ids or query
 * parameters, builds an Intent, starts the target activity and, in most routes, finishes the
 * calling activity. Audio routes check the player connection first; if it is not connected, one of
 * the nested connect listeners starts the activity later. Lesson details and link transfers are
 * fetched over the network, and the nested Rx consumers handle their results on the main thread.
 * Two pieces of companion state link the steps: fragmentPresenter, set in openLessonByType, and
 * urlTransferred, which TransferUrlConsumer sets before it calls openWebUrl again.
 */
package com.ximalaya.kidknowledge.service.router

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.bean.TransferUrlBean
import com.ximalaya.kidknowledge.bean.lessson.LessonBean
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailBean
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.network.cache.wrapper.TypeWrapper
import com.ximalaya.kidknowledge.pages.audioplay.AudioPlayActivity
import com.ximalaya.kidknowledge.pages.common.HybridActivity
import com.ximalaya.kidknowledge.pages.course.category.CourseCategoryActivity
import com.ximalaya.kidknowledge.pages.coursealbum.ListLessonCategoryPresenter
import com.ximalaya.kidknowledge.pages.discover.classes.classlist.ClassListActivity
import com.ximalaya.kidknowledge.pages.discover.free.FreeCoursePageActivity
import com.ximalaya.kidknowledge.pages.discover.party.PartyActivity
import com.ximalaya.kidknowledge.pages.discover.topic.view.TopicListActivity
import com.ximalaya.kidknowledge.pages.discover.youxiang.YouxiangActivity
import com.ximalaya.kidknowledge.pages.doc.DocumentDetailActivity
import com.ximalaya.kidknowledge.pages.easycreatecourse.EasyCreateCourseActivity
import com.ximalaya.kidknowledge.pages.easycreatecourse.WeikeListActivity
import com.ximalaya.kidknowledge.pages.exam.detail.ExamDetailActivity
import com.ximalaya.kidknowledge.pages.exam.result.ExamResultActivity
import com.ximalaya.kidknowledge.pages.main.MainActivity
import com.ximalaya.kidknowledge.pages.mine.StudyRankActivity
import com.ximalaya.kidknowledge.pages.mine.study.history.StudyHistoryActivity
import com.ximalaya.kidknowledge.pages.mine.study.task.StudyTaskActivity
import com.ximalaya.kidknowledge.pages.train.TaskActivity
import com.ximalaya.kidknowledge.pages.train.detail.TrainDetailActivity
import com.ximalaya.kidknowledge.pages.videocourse.VideoCourseActivity
import com.ximalaya.kidknowledge.service.record.MainAudioService
import com.ximalaya.kidknowledge.utils.AppUtils
import com.ximalaya.kidknowledge.utils.DeviceInfoUtil
import com.ximalaya.kidknowledge.utils.LocationHelper
import com.ximalaya.kidknowledge.utils.ParamUtils
import com.ximalaya.kidknowledge.utils.crypto.Aes
import com.ximalaya.kidknowledge.widgets.DialogHelper
import com.ximalaya.kidknowledge.widgets.ToastUtils
import com.ximalaya.ting.android.configurecenter.ConfigCenter
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseApplication
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager
import com.ximalaya.ting.android.xmplaysdk.video.VideoCacheLauncher
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.net.URLDecoder

/**
 * All routes are companion functions, so callers use them without an instance; the private nested
 * classes are the callbacks those functions register.
 */
class UriRouter {
    companion object {
        /**
         * Assigned only in openLessonByType, just before a possible openLessonDetail call;
         * LessonDetailConsumer reads it when the response arrives, so it must already be assigned
         * by then.
         */
        lateinit var fragmentPresenter: ListLessonCategoryPresenter
        /**
         * Set to true only by TransferUrlConsumer, right before it calls openWebUrl with the
         * resolved URL. openTransferredUrl reads it to skip a second transfer request. Every
         * direct-open branch of openWebUrl except the `_url_transfer=1` one resets it to false.
         */
        private var urlTransferred = false

        /**
         * Opens the audio player for one lesson (totalCount 1, audioType 1000) and finishes the
         * caller. If the player is not connected yet, the start and the finish both wait for
         * AudioPlayConnectListener.onConnected, so the caller stays open until then.
         */
        fun openAudioLesson(fromProject: Int, lessonId: Long, activity: Activity) {
            val application = MainApplication.getInstance()
            // Player services must be initialized before the connection check below, which uses
            // the same application instance.
            initPlayerServices(application)
            val intent = Intent(application, AudioPlayActivity::class.java)
                    .putExtra("audioType", 1000)
                    .putExtra("totalCount", 1)
                    .putExtra("lessonId", lessonId)
                    .putExtra("KEY_IS_FROM_ROUTER", true)
                    .putExtra("fromProject", fromProject)
            val playerManager = XmPlayerManager.getInstance(application)
            if (!playerManager.checkConnectionStatus()) {
                playerManager.addOnConnectedListener(AudioPlayConnectListener(activity, intent))
            } else {
                activity.startActivity(intent)
                activity.finish()
            }
        }

        /**
         * Same extras as openAudioLesson without audioType. It does not wait for the audio player
         * connection and starts at once.
         */
        fun openVideoCourse(fromProject: Int, lessonId: Long, activity: Activity) {
            val application = MainApplication.getInstance()
            initPlayerServices(application)
            val intent = Intent(application, VideoCourseActivity::class.java)
                    .putExtra("lessonId", lessonId)
                    .putExtra("KEY_IS_FROM_ROUTER", true)
                    .putExtra("fromProject", fromProject)
            activity.startActivity(intent)
            activity.finish()
        }

        /**
         * Same as openAudioLesson, but the calling activity is never finished;
         * AudioConnectListener, used on the deferred path, only starts the activity.
         */
        fun openAudioLessonInPlace(fromProject: Int, lessonId: Long, activity: Activity) {
            val application = MainApplication.getInstance()
            initPlayerServices(application)
            val intent = Intent(application, AudioPlayActivity::class.java)
                    .putExtra("audioType", 1000)
                    .putExtra("totalCount", 1)
                    .putExtra("lessonId", lessonId)
                    .putExtra("KEY_IS_FROM_ROUTER", true)
                    .putExtra("fromProject", fromProject)
            val playerManager = XmPlayerManager.getInstance(application)
            if (!playerManager.checkConnectionStatus()) {
                playerManager.addOnConnectedListener(AudioConnectListener(activity, intent))
            } else {
                activity.startActivity(intent)
            }
        }

        /**
         * In-place video route: the caller stays on the back stack underneath.
         */
        fun openVideoCourseInPlace(fromProject: Int, lessonId: Long, activity: Activity) {
            val application = MainApplication.getInstance()
            initPlayerServices(application)
            val intent = Intent(application, VideoCourseActivity::class.java)
                    .putExtra("lessonId", lessonId)
                    .putExtra("KEY_IS_FROM_ROUTER", true)
                    .putExtra("fromProject", fromProject)
            activity.startActivity(intent)
        }

        /**
         * Initializes the audio service and the video cache with the app user agent. Media routes
         * call it first, and so do openTrainDetail and openExamDetail.
         */
        private fun initPlayerServices(application: BaseApplication) {
            MainAudioService.getInstance().init(application)
            VideoCacheLauncher.init(application,
                    DeviceInfoUtil.getBilyUserAgent(MainApplication.getInstance()))
        }

        /**
         * Book variant of the audio route: audioType 1001 and a bookId instead of a lessonId, and
         * no fromProject extra. It has the same deferred start and finish through
         * BookConnectListener.
         */
        fun openAudioBook(bookId: Long, activity: Activity) {
            val application = MainApplication.getInstance()
            initPlayerServices(application)
            val playerManager = XmPlayerManager.getInstance(MainApplication.getInstance())
            val intent = Intent(application, AudioPlayActivity::class.java)
                    .putExtra("audioType", 1001)
                    .putExtra("bookId", bookId)
                    .putExtra("totalCount", 1)
                    .putExtra("KEY_IS_FROM_ROUTER", true)
            if (!playerManager.checkConnectionStatus()) {
                playerManager.addOnConnectedListener(BookConnectListener(activity, intent))
            } else {
                activity.startActivity(intent)
                activity.finish()
            }
        }

        fun openTrainDetail(trainId: Long, activity: Activity) {
            val application = MainApplication.getInstance()
            initPlayerServices(application)
            activity.startActivity(
                    Intent(application, TrainDetailActivity::class.java).putExtra("trainId", trainId))
            activity.finish()
        }

        /**
         * The URI is not read; TaskActivity opens with no type or title extras. Compare the
         * square, homework and questionnaire routes, which pass types 1 to 4.
         */
        fun openTask(uri: Uri, activity: Activity) {
            activity.startActivity(Intent(activity, TaskActivity::class.java))
            activity.finish()
        }

        /**
         * A type of 0 means the caller has no fixed type, so it is read from the URI "type"
         * parameter with 0 as the fallback. For example, ?type=2 opens with 2, and a missing or
         * non-numeric value opens with 0. A nonzero type is used as given.
         */
        fun openStudyTask(type: Int, uri: Uri, activity: Activity) {
            if (type == 0) {
                StudyTaskActivity.open(activity,
                        ParamUtils.toIntOrDefault(uri.getQueryParameter("type"), 0))
                activity.finish()
            } else {
                StudyTaskActivity.open(activity, type)
                activity.finish()
            }
        }

        fun openGoodCourse(uri: Uri, activity: Activity) {
            val title = uri.getQueryParameter("title")
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://good_course"))
            intent.putExtra("title", title)
            intent.putExtra("categoryId", -2)
            activity.startActivity(intent)
            activity.finish()
        }

        /**
         * Starts with a fixed title and type 1. The URI title replaces the fixed title when
         * "title" appears anywhere in the URI string.
         */
        fun openPartyPage(uri: Uri, activity: Activity) {
            val intent = Intent(activity, PartyActivity::class.java).apply {
                putExtra("title", "有声书")
                putExtra("type", 1)
            }
            if (uri.toString().contains("title")) {
                intent.putExtra("title", uri.getQueryParameter("title"))
            }
            intent.putExtra("categoryId", 119)
            // categoryId starts at 119 and is replaced by 203 only when the application
            // environment string equals "development".
            if ("development" == MainApplication.getInstance().environment) {
                intent.putExtra("categoryId", 203)
            }
            activity.startActivity(intent)
            activity.finish()
        }

        fun openTopicList(uri: Uri, activity: Activity) {
            val intent = Intent(activity, TopicListActivity::class.java)
            if (uri.toString().contains("title")) {
                intent.putExtra("title", uri.getQueryParameter("title"))
            }
            // The recommend-topic event is recorded before the page starts. The square routes
            // below follow the same order.
            SimpleTrackHelper.getInstance().recordRecommendTopic()
            activity.startActivity(intent)
            activity.finish()
        }

        fun openSquareTrain(uri: Uri, activity: Activity) {
            SimpleTrackHelper.getInstance().recordSquareTrain()
            activity.startActivity(Intent(activity, TaskActivity::class.java)
                    .putExtra("title", "培训")
                    .putExtra("type", 1))
            activity.finish()
        }

        fun openSquareExam(uri: Uri, activity: Activity) {
            SimpleTrackHelper.getInstance().recordSquareExam()
            activity.startActivity(Intent(activity, TaskActivity::class.java)
                    .putExtra("title", "考试")
                    .putExtra("type", 2))
            activity.finish()
        }

        fun openSquareClass(uri: Uri, activity: Activity) {
            SimpleTrackHelper.getInstance().recordSquareClass()
            val intent = Intent(activity, ClassListActivity::class.java)
            if (uri.toString().contains("title")) {
                intent.putExtra("title", uri.getQueryParameter("title"))
            }
            activity.startActivity(intent)
            activity.finish()
        }

        /**
         * The title goes under FREE_COURSE_MODULE_NAME; if the URI has no title, the extra is
         * null.
         */
        fun openFreeArea(uri: Uri, activity: Activity) {
            SimpleTrackHelper.getInstance().recordClickFreeArea()
            val title = uri.getQueryParameter("title")
            val intent = Intent(activity, FreeCoursePageActivity::class.java)
            intent.putExtra("FREE_COURSE_MODULE_NAME", title)
            activity.startActivity(intent)
            activity.finish()
        }

        fun openPartyStudy(uri: Uri, activity: Activity) {
            val title = uri.getQueryParameter("title")
            SimpleTrackHelper.getInstance().recordPartyStudy()
            activity.startActivity(Intent(activity, PartyActivity::class.java)
                    .putExtra("ACTIVITY_TITLE_INTENT_KEY", title))
            activity.finish()
        }

        /**
         * categoryId is required. If it is missing, URLDecoder.decode gets null and throws; if it
         * is not an integer, toInt throws. In either case nothing starts and the caller stays
         * open.
         */
        fun openPartyByCategory(activity: Activity, uri: Uri) {
            val intent = Intent(activity, PartyActivity::class.java)
                    .putExtra("categoryId",
                            URLDecoder.decode(uri.getQueryParameter("categoryId"), "utf-8").toInt())
            // A single space is the default title, which is replaced when the URI carries one.
            intent.putExtra("title", " ")
            if (uri.toString().contains("title")) {
                intent.putExtra("title", uri.getQueryParameter("title"))
            }
            activity.startActivity(intent)
            activity.finish()
        }

        fun openSearch(uri: Uri, activity: Activity) {
            // pageId is passed through as a raw string and may be null.
            val pageId = uri.getQueryParameter("pageId")
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://search"))
            intent.putExtra("pageId", pageId)
            activity.startActivity(intent)
            activity.finish()
        }

        /**
         * Builds optional extras. formId sets the source page. isInClass=1 also requires classId:
         * for example, ?isInClass=1&classId=42 gives class_rank true and class_id 42. A "year"
         * parameter requires "month" as well, or decode throws.
         */
        fun openStudyRank(activity: Activity, uri: Uri) {
            val intent = Intent(activity, StudyRankActivity::class.java)
            if (uri.toString().contains("formId")) {
                intent.putExtra("INTENT_KEY_FROM_PAGE", uri.getQueryParameter("formId"))
            }
            // The && short-circuits, so isInClass is decoded only when its name appears in the URI
            // string.
            if (uri.toString().contains("isInClass") &&
                    URLDecoder.decode(uri.getQueryParameter("isInClass"), "utf-8").toInt() == 1) {
                intent.putExtra("class_rank", true)
                intent.putExtra("class_id",
                        URLDecoder.decode(uri.getQueryParameter("classId"), "utf-8").toLong())
            }
            if (uri.toString().contains("year")) {
                val year = URLDecoder.decode(uri.getQueryParameter("year"), "utf-8").toInt()
                val month = URLDecoder.decode(uri.getQueryParameter("month"), "utf-8").toInt()
                intent.putExtra("year", year).putExtra("month", month)
            }
            activity.startActivity(intent)
            activity.finish()
        }

        fun openEasyCreateCourse(uri: Uri, activity: Activity) {
            activity.startActivity(EasyCreateCourseActivity.createCourseIntent(activity))
            activity.finish()
        }

        /**
         * courseId is required. An object action of kind 2 is recorded on a new presenter,
         * separate from fragmentPresenter, before the detail screen opens with a null third
         * argument.
         */
        fun openCourseEasyCreate(activity: Activity, uri: Uri) {
            val courseId = URLDecoder.decode(uri.getQueryParameter("courseId"), "utf-8").toLong()
            ListLessonCategoryPresenter().recordObjectAction(courseId, 2)
            activity.startActivity(EasyCreateCourseActivity.createDetailIntent(activity, courseId, null))
            activity.finish()
        }

        fun openStudyHistory(uri: Uri, activity: Activity) {
            val intent = Intent(activity, StudyHistoryActivity::class.java)
            if (uri.toString().contains("formId")) {
                // SimpleTrackHelper writes the source page into the intent instead of a plain
                // putExtra.
                SimpleTrackHelper.setFromPageToIntent(uri.getQueryParameter("formId"), intent)
            }
            activity.startActivity(intent)
            activity.finish()
        }

        fun openYouxiang(uri: Uri, activity: Activity) {
            val intent = Intent(activity, YouxiangActivity::class.java)
            if (uri.toString().contains("title")) {
                intent.putExtra("YOU_XIANG_MODULE_NAME", uri.getQueryParameter("title"))
            }
            activity.startActivity(intent)
            activity.finish()
        }

        /**
         * Routes by the numeric lessonType: 3 and 4 open DocumentDetailActivity with a LessonBean
         * carrying that media type, 5 fetches the lesson detail asynchronously, and any other
         * value opens nothing. lessonId and lessonType are required. courseId is 0 when absent,
         * which later turns off the record sync.
         */
        fun openLessonByType(fromProject: Int, activity: Activity, uri: Uri) {
            // " " is the default title when "title" does not appear in the URI string.
            val title: String = if (uri.toString().contains("title")) uri.getQueryParameter("title") else " "
            val lessonId = URLDecoder.decode(uri.getQueryParameter("lessonId"), "utf-8").toLong()
            val lessonType = uri.getQueryParameter("lessonType")
            // Must be assigned before the `when`, because the type 5 branch leads to
            // LessonDetailConsumer, which reads this field.
            fragmentPresenter = ListLessonCategoryPresenter()
            val courseId = if (uri.toString().contains("courseId"))
                URLDecoder.decode(uri.getQueryParameter("courseId"), "utf-8").toLong()
            else 0L

            when (lessonType.toInt()) {
                3 -> {
                    val bean = LessonBean()
                    bean.lessonId = lessonId
                    bean.title = title
                    bean.lessonMediaType = lessonType.toInt()
                    activity.startActivity(Intent(activity, DocumentDetailActivity::class.java)
                            .putExtra("data", bean)
                            .putExtra("fromProject", fromProject)
                            .putExtra("KEY_IS_FROM_ROUTER", true))
                }
                4 -> {
                    val bean = LessonBean()
                    bean.lessonId = lessonId
                    bean.title = title
                    bean.lessonMediaType = lessonType.toInt()
                    activity.startActivity(Intent(activity, DocumentDetailActivity::class.java)
                            .putExtra("data", bean)
                            .putExtra("fromProject", fromProject)
                            .putExtra("KEY_IS_FROM_ROUTER", true))
                }
                // Asynchronous: the request is only subscribed here, and its consumers keep the
                // same activity reference for their toast or HybridActivity start.
                5 -> openLessonDetail(lessonId, activity, courseId)
                else -> {}
            }
            // Runs for every lessonType, including 5 while its request is still pending and
            // unknown types that opened nothing.
            activity.finish()
        }

        @SuppressLint("MissingPermission")
        fun openLessonDetail(lessonId: Long, activity: Activity, courseId: Long) {
            if (activity !is FragmentActivity) return
            val retrofitManager = QxtRetrofitManager.getInstance() ?: return
            val api = retrofitManager.serverApi
            val longitude = LocationHelper.getInstance(MainApplication.getInstance()).longitude
            val latitude = LocationHelper.getInstance(MainApplication.getInstance()).latitude
            api.getLessonDetailRx(lessonId,
                    Aes.encryptContent(longitude),
                    Aes.encryptContent(latitude))
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(LessonDetailConsumer(lessonId, courseId, activity), NetworkErrorConsumer(activity))
        }

        fun openDiscoverBookList(uri: Uri, activity: Activity) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://discover_book_list"))
            intent.putExtra("categoryId", -2)
            if (uri.toString().contains("title")) {
                intent.putExtra("title", uri.getQueryParameter("title"))
            }
            activity.startActivity(intent)
            activity.finish()
        }

        fun openWeikeList(activity: Activity, uri: Uri) {
            val intent = Intent(activity, WeikeListActivity::class.java)
            // index is optional; when present it must be an integer, or toInt throws before
            // anything starts.
            if (uri.toString().contains("index")) {
                intent.putExtra("index",
                        URLDecoder.decode(uri.getQueryParameter("index"), "utf-8").toInt())
            }
            activity.startActivity(intent)
            activity.finish()
        }

        /**
         * TaskActivity type 3 with a fixed title. openQuestionnaire below uses type 4.
         */
        fun openHomework(uri: Uri, activity: Activity) {
            activity.startActivity(Intent(activity, TaskActivity::class.java)
                    .putExtra("type", 3)
                    .putExtra("title", "作业"))
            activity.finish()
        }

        fun openQuestionnaire(uri: Uri, activity: Activity) {
            activity.startActivity(Intent(activity, TaskActivity::class.java)
                    .putExtra("type", 4)
                    .putExtra("title", "问卷"))
            activity.finish()
        }

        fun openMemberPage(activity: Activity, uri: Uri) {
            // uid is required and must parse as a Long; it is sent as user_id to the implicit
            // member page route.
            val uid = URLDecoder.decode(uri.getQueryParameter("uid"), "utf-8").toLong()
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("bily://member_page"))
                    .putExtra("user_id", uid))
            activity.finish()
        }

        fun openExamDetail(examId: Long, activity: Activity) {
            val application = MainApplication.getInstance()
            initPlayerServices(application)
            activity.startActivity(Intent(application, ExamDetailActivity::class.java)
                    .putExtra("extra_long_exam_id", examId))
            activity.finish()
        }

        /**
         * No player initialization here, unlike openExamDetail.
         */
        fun openExamResult(userExamId: Long, activity: Activity) {
            val intent = Intent(activity, ExamResultActivity::class.java)
            intent.putExtra("extra_long_user_exam_id", userExamId)
            activity.startActivity(intent)
            activity.finish()
        }

        fun openMain(activity: Activity) {
            activity.startActivity(Intent(activity, MainActivity::class.java))
            activity.finish()
        }

        /**
         * type, moduleId and lessonId are all required; moduleId is sent as courseId. Unlike
         * openAudioLesson, this route does not call initPlayerServices before checking the player
         * connection. The deferred path uses DetailConnectFinishListener, which also finishes the
         * caller.
         */
        fun openAudioDetail(uri: Uri, activity: Activity) {
            val type = URLDecoder.decode(uri.getQueryParameter("type"), "utf-8").toInt()
            val moduleId = URLDecoder.decode(uri.getQueryParameter("moduleId"), "utf-8").toLong()
            val lessonId = URLDecoder.decode(uri.getQueryParameter("lessonId"), "utf-8").toLong()
            val application = MainApplication.getInstance()
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"))
                    .putExtra("KEY_IS_FROM_ROUTER", true)
                    .putExtra("type", type)
            intent.putExtra("audioType", 1000)
            intent.putExtra("lessonType", 2000)
            intent.putExtra("courseId", moduleId)
            intent.putExtra("lessonId", lessonId)
            val playerManager = XmPlayerManager.getInstance(application)
            if (!playerManager.checkConnectionStatus()) {
                playerManager.addOnConnectedListener(DetailConnectFinishListener(activity, intent))
            } else {
                activity.startActivity(intent)
                activity.finish()
            }
        }

        /**
         * Decides how to open a scanned or linked string, checking in this order. First, internal
         * H5 hosts open directly. Next, any http(s) URL outside the app's own domains opens
         * directly. Then a `_url_transfer=1` marker opens directly. A match in the transfer list
         * goes to openTransferredUrl. A match in the supported-domain list opens in
         * HybridActivity. Anything left shows the scan-code dialog.
         */
        fun openWebUrl(activity: Activity, obj: String) {
            if (obj.contains("intranet.example") || obj.contains("www.test.learnhub.example/h5") ||
                    obj.contains("www.learnhub.example/h5")) {
                urlTransferred = false
                HybridActivity.start(activity, obj)
                activity.finish()
                return
            }

            // A string outside these three domains that is not http(s) falls through to the config
            // lists and usually ends at the scan-code dialog.
            if (!obj.contains("audiohub.example") && !obj.contains("shortlink.example") &&
                    !obj.contains(".learnhub.example")) {
                if (obj.startsWith("http://") || obj.startsWith("https://")) {
                    urlTransferred = false
                    HybridActivity.start(activity, obj)
                    activity.finish()
                    return
                }
            }

            var needTransferH5Json: JsonArray? = null
            var h5SupportedArray: JsonArray? = null
            // Both lists come from the "constants" config group as JSON arrays. If the second read
            // fails after the first succeeds, the first list is kept and only the supported list
            // falls back to defaults.
            try {
                val transferJsonString = ConfigCenter.getInstance().requireString(
                        "constants", "needTransferH5JsonString")
                needTransferH5Json = JsonParser().parse(transferJsonString).getAsJsonArray()
                val h5SupportedJson = ConfigCenter.getInstance().requireString(
                        "constants", "scanQRCodeSupportedH5Domains")
                h5SupportedArray = JsonParser().parse(h5SupportedJson).getAsJsonArray()
            } catch (e: Exception) {
                // Missing or malformed configuration falls back to the default domain lists below
            } finally {
                // All remaining routing is inside finally, so it still runs when the config read
                // or JSON parsing throws. The built-in transfer list is used only when the
                // configured one is absent.
                if (needTransferH5Json == null) {
                    needTransferH5Json = JsonArray()
                    needTransferH5Json.add("m.test.learnhub.example/x")
                    needTransferH5Json.add("m.test.learnhub.example/m")
                    needTransferH5Json.add("m.learnhub.example/x")
                    needTransferH5Json.add("m.learnhub.example/m")
                    needTransferH5Json.add("shortlink.example")
                }

                // Already marked as transferred: opens directly and leaves urlTransferred
                // unchanged.
                if (obj.contains("_url_transfer=1")) {
                    HybridActivity.start(activity, obj)
                    activity.finish()
                    return
                }
                // urlTransferred is not reset before this loop. Example: a short link arrives, the
                // flag is false, and openTransferredUrl requests a transfer. TransferUrlConsumer
                // then sets the flag and calls back here with realUrl. If realUrl also matches
                // this list, openTransferredUrl sees true and opens it or shows the dialog instead
                // of requesting again.
                for (url in needTransferH5Json!!) {
                    if (obj.contains(url.getAsString())) {
                        openTransferredUrl(obj, activity)
                        return
                    }
                }

                // Falls back to two built-in domains when the configured list is missing. A fixed
                // extra domain is then always appended, to the configured list or to the defaults.
                var supported = h5SupportedArray
                if (supported == null) {
                    supported = JsonArray()
                    supported.add(".learnhub.example")
                    supported.add("shortlink.example")
                }
                supported.add("audiohub.example")
                // Reset before the final matching, so a transferred URL that reaches here leaves
                // the flag cleared whichever way it ends.
                urlTransferred = false
                for (url in supported) {
                    if (obj.contains(url.getAsString())) {
                        HybridActivity.start(activity, obj)
                        activity.finish()
                        return
                    }
                }
                // No list matched: the raw string is shown in the scan-code dialog, and the
                // calling activity stays open.
                DialogHelper.showScanCodeDialog(activity, obj)
            }
        }

        /**
         * With the flag set, it clears the flag and does not call the server. It opens the URL in
         * HybridActivity if it is on an app domain, or shows the scan-code dialog otherwise.
         */
        private fun openTransferredUrl(extra: String?, activity: Activity) {
            if (urlTransferred) {
                urlTransferred = false
                if (extra != null) {
                    if (extra.contains(".learnhub.example")) {
                        if (activity != null) {
                            HybridActivity.start(activity, extra)
                            activity.finish()
                        }
                    } else {
                        DialogHelper.showScanCodeDialog(activity, extra)
                    }
                }
            } else {
                // Without the flag, it asks the server to resolve the link, and
                // TransferUrlConsumer re-enters openWebUrl with the result. It returns silently
                // when no Retrofit manager exists. The caller is not finished here; only a failed
                // transfer finishes it.
                val retrofitManager = QxtRetrofitManager.getInstance() ?: return
                val api = retrofitManager.serverApi
                api.transferUrl(extra!!).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(TransferUrlConsumer(activity), NetworkErrorConsumer(activity))
            }
        }

        /**
         * routeCode 63 opens a tag-filtered category with the raw tagIds, a fixed fallback title
         * and 11 as the type. Other codes map to a lesson type: 45 maps to 2, 46 to 5, 47 to 10,
         * and any other code to 1. For example, 46 with no title calls
         * startWithCourseType(activity, 5).
         */
        fun openCourseCategory(routeCode: Int, uri: Uri, activity: RouterActivity) {
            val title = uri.getQueryParameter("title")
            if (routeCode == 63) {
                val tagId = uri.getQueryParameter("tagIds")
                CourseCategoryActivity.startWithTag(activity, title ?: "全部分类", 11, tagId)
                activity.finish()
            } else {
                var lessonType = 1
                when (routeCode) {
                    45 -> lessonType = 2
                    46 -> lessonType = 5
                    47 -> lessonType = 10
                    else -> {}
                }
                // TextUtils.isEmpty treats both null and "" as no title.
                if (TextUtils.isEmpty(title)) {
                    CourseCategoryActivity.startWithCourseType(activity, lessonType)
                } else {
                    CourseCategoryActivity.startWithTitle(activity, title, lessonType)
                }
                activity.finish()
            }
        }
    }

    /**
     * Deferred launch for openAudioLesson: starts the player screen once the player connects, then
     * finishes the router activity.
     */
    private class AudioPlayConnectListener(
            private val context: Activity,
            private val intent: Intent
    ) : XmPlayerManager.IConnectListener {
        override fun onConnected() {
            context.startActivity(intent)
            context.finish()
        }
    }

    /**
     * Deferred launch for openAudioBook, with the same start-then-finish order.
     */
    private class BookConnectListener(
            private val context: Activity,
            private val intent: Intent
    ) : XmPlayerManager.IConnectListener {
        override fun onConnected() {
            context.startActivity(intent)
            context.finish()
        }
    }

    /**
     * Deferred launch for openAudioLessonInPlace: it only starts the activity, so the caller stays
     * open.
     */
    private class AudioConnectListener(
            private val context: Activity,
            private val intent: Intent
    ) : XmPlayerManager.IConnectListener {
        override fun onConnected() {
            context.startActivity(intent)
        }
    }

    /**
     * Deferred launch for openAudioDetail, which also finishes the caller after starting.
     */
    private class DetailConnectFinishListener(
            private val context: Activity,
            private val intent: Intent
    ) : XmPlayerManager.IConnectListener {
        override fun onConnected() {
            context.startActivity(intent)
            context.finish()
        }
    }

    /**
     * Success callback for openLessonDetail. It carries lessonId and courseId from the request
     * because the response handling needs both.
     */
    private class LessonDetailConsumer(
            private val lessonId: Long,
            private val courseId: Long,
            private val context: Activity
    ) : Consumer<Any> {
        override fun accept(wrapper: Any) {
            // The cast checks only for TypeWrapper; the LessonDetailBean type argument is not
            // checked at runtime.
            val lessonDetailBeanWrapper = wrapper as TypeWrapper<LessonDetailBean?>
            handleLessonDetail(lessonDetailBeanWrapper)
        }

        /**
         * A null typedValue ends silently. A nonzero ret or null data shows the server msg.
         * Otherwise it resets saved sound ids from aiSpeakers, records object action 2 and syncs
         * the lesson record only when courseId > 0, since openLessonByType passes 0 when the URI
         * has none. Last, it opens the lesson's h5Link.
         */
        private fun handleLessonDetail(lessonDetailBeanWrapper: TypeWrapper<LessonDetailBean?>) {
            val lessonDetailBeanTypedValue = lessonDetailBeanWrapper.typedValue
            if (lessonDetailBeanTypedValue == null) {
                return
            }
            if (lessonDetailBeanTypedValue.ret != 0 || lessonDetailBeanTypedValue.data == null) {
                Toast.makeText(context, lessonDetailBeanTypedValue.msg, Toast.LENGTH_SHORT).show()
                return
            }
            val lessonBean = lessonDetailBeanTypedValue.data
            lessonBean?.let { AppUtils.resetSavedSoundId(it.aiSpeakers) }
            // Uses the companion fragmentPresenter, which openLessonByType must have assigned
            // before this response arrives.
            fragmentPresenter.recordObjectAction(lessonId, 2)
            if (courseId > 0L) {
                fragmentPresenter.syncLessonRecord(courseId, lessonId)
            }
            HybridActivity.start(context, lessonDetailBeanTypedValue.data.h5Link)
        }
    }

    /**
     * Error callback shared by both network requests. The throwable is ignored and a fixed toast
     * is shown; the calling activity is not finished.
     */
    private class NetworkErrorConsumer(
            private val context: Activity
    ) : Consumer<Any> {
        override fun accept(throwable: Any) {
            ToastUtils.failToast(context, "网络连接异常", 0)
        }
    }

    /**
     * Success callback for the link transfer request started in openTransferredUrl.
     */
    private class TransferUrlConsumer(
            private val context: Activity
    ) : Consumer<Any> {
        override fun accept(transferUrlBean: Any) {
            val bean = transferUrlBean as TransferUrlBean
            handleTransferResult(bean)
        }

        private fun handleTransferResult(bean: TransferUrlBean) {
            // ret 0 means success. The flag is set before openWebUrl is called, so a resolved URL
            // that still matches the transfer list is not sent to the server again. If realUrl is
            // null, nothing opens and the flag stays set until a later openWebUrl branch resets
            // it.
            if (bean.ret == 0) {
                urlTransferred = true
                if (bean.data.realUrl != null) {
                    openWebUrl(context, bean.data.realUrl)
                }
            } else {
                // Failure shows the server msg and finishes the calling activity.
                Toast.makeText(context, bean.msg, Toast.LENGTH_SHORT).show()
                if (context != null) {
                    context.finish()
                }
            }
        }
    }
}
