/*
 * Builds analytics events for screen views and button clicks and passes each one to innerRecord,
 * which a subclass implements along with corpId, liveId and appName. Each public record method
 * creates a new TrackParams with the event type "view" or "click". It fills that object inside an
 * apply block with a screen name, a section, an item, an object, a source and extra key/value
 * pairs, then hands it to innerRecord exactly once. The class keeps no fields of its own, so the
 * only state shared between calls is whatever the abstract properties return at the moment of each
 * call. The nested ResourceType, RecordShareFrom and ShareFromParam types restrict the string
 * values the share methods can send.
 */
package com.ximalaya.kidknowledge.bean.usertrack.helper

import com.ximalaya.kidknowledge.bean.usertrack.TrackParams

abstract class TrackHelper {

    /**
     * Read each time a method puts "corp_id", so the value current at call time is recorded. Not
     * every event carries it: the banner, course, book, ugc, filter and topic page methods leave
     * it out.
     */
    abstract val corpId: Long

    /**
     * The single sink for every event in this class. Each caller builds a fresh TrackParams and
     * never reuses it after this call, so the subclass decides how and when it is delivered.
     */
    abstract fun innerRecord(trackParams: TrackParams)

    /**
     * Read by the chat and live-course methods. They put it as a Long under "item_id", except
     * recordShareFromChat, which converts it to a string for setItem.
     */
    abstract val liveId: Long

    abstract val appName: String

    /**
     * Sends the same screen and section as recordClickBannerGetTempMemberShip but without
     * "corp_id", so the two events differ only by that field.
     */
    fun recordIndexBanner() {
        innerRecord(TrackParams("click").apply {
            screenName = "discover_recommend"
            sectionName = "banner"
        })
    }

    fun recordStartRecommendPage() {
        innerRecord(TrackParams("view").apply {
            screenName = "discover_recommend"
            put("corp_id", corpId)
        })
    }

    fun recordStartSelectCoursePage() {
        innerRecord(TrackParams("view").apply {
            screenName = "discover_course"
        })
    }

    fun recordStartTellingBookPage() {
        innerRecord(TrackParams("view").apply {
            screenName = "discover_book"
        })
    }

    fun recordInnerCoursePage() {
        innerRecord(TrackParams("view").apply {
            screenName = "discover_ugc"
        })
    }

    /**
     * The list id is sent as a "book_list" item. fromScreen is sent as the "screen" source, so the
     * caller supplies the previous screen's name.
     */
    fun recordStartBookListDetailPage(bookListId: String, fromScreen: String) {
        innerRecord(TrackParams("view").apply {
            setItem("book_list", bookListId)
            screenName = "book_list_detail"
            put("corp_id", corpId)
            setFrom("screen", fromScreen)
        })
    }

    fun recordStartCourseDetailPage(courseId: String, isVip: Boolean, isFree: Boolean) {
        innerRecord(TrackParams("view").apply {
            setItem("course", courseId)
            screenName = "course_detail"
            put("corp_id", corpId)
            put("is_vip", isVip)
            put("is_free", isFree)
        })
    }

    /**
     * mediaType is sent verbatim. The four flags are the caller's view of the lesson at the moment
     * the play page is shown.
     */
    fun recordCoursePlayPage(lessonId: String, isVip: Boolean, isFree: Boolean, isDownload: Boolean, mediaType: String) {
        innerRecord(TrackParams("view").apply {
            setItem("lesson", lessonId)
            screenName = "lesson_play"
            put("corp_id", corpId)
            put("is_vip", isVip)
            put("is_free", isFree)
            put("is_download", isDownload)
            put("media_type", mediaType)
        })
    }

    /**
     * The signature takes isDownload before isFree, unlike recordStartCourseDetailPage, so
     * positional callers must follow this order or the two flags are swapped.
     */
    fun recordStartBookPage(bookId: String, isVip: Boolean, isDownload: Boolean, isFree: Boolean) {
        innerRecord(TrackParams("view").apply {
            setItem("book", bookId)
            screenName = "book_play"
            put("corp_id", corpId)
            put("is_vip", isVip)
            put("is_free", isFree)
            put("is_download", isDownload)
        })
    }

    fun recordStartStudyPage() {
        innerRecord(TrackParams("view").apply {
            screenName = "learning"
            put("corp_id", corpId)
        })
    }

    fun recordStudyRankPage(fromScreen: String) {
        innerRecord(TrackParams("view").apply {
            setFrom("screen", fromScreen)
            screenName = "rank"
            put("corp_id", corpId)
        })
    }

    /**
     * The screen name comes from the caller rather than being fixed, unlike recordStartStudyPage,
     * which always sends "learning".
     */
    fun recordStartStudyHistoryPage(currentScreenName: String, fromScreen: String) {
        innerRecord(TrackParams("view").apply {
            setFrom("screen", fromScreen)
            screenName = currentScreenName
            put("corp_id", corpId)
        })
    }

    /**
     * Item type and id are written as raw keys here, while recordShareFromChat sets the live
     * course through setItem, so the two events may store the item differently.
     */
    fun recordChatDetailPage(currentScreenName: String) {
        innerRecord(TrackParams("view").apply {
            screenName = currentScreenName
            put("item_type", "live_course")
            put("item_id", liveId)
            put("corp_id", corpId)
        })
    }

    fun recordChatDetailClickPage(currentScreenName: String, objectId: String) {
        innerRecord(TrackParams("click").apply {
            screenName = currentScreenName
            put("item_type", "live_course")
            put("object_type", "button")
            put("object_id", objectId)
            put("item_id", liveId)
            put("corp_id", corpId)
        })
    }

    /**
     * A "view" event with no screen name. It is identified only by the "share_url" section, the
     * live course and the source screen.
     */
    fun recordChatShare(fromScreen: String) {
        innerRecord(TrackParams("view").apply {
            setFrom("screen", fromScreen)
            sectionName = "share_url"
            put("corp_id", corpId)
            put("item_type", "live_course")
            put("item_id", liveId)
        })
    }


    fun recordStartDownloadPage(currentScreenName: String, fromScreen: String) {
        innerRecord(TrackParams("view").apply {
            screenName = currentScreenName
            setFrom("screen", fromScreen)
            put("corp_id", corpId)
        })
    }


    fun recordStartMyFavoritePage(fromScreen: String) {
        innerRecord(TrackParams("view").apply {
            screenName = "favorite"
            setFrom("screen", fromScreen)
            put("corp_id", corpId)
        })
    }


    fun recordStartContactUsPage(fromScreen: String) {
        innerRecord(TrackParams("view").apply {
            setFrom("screen", fromScreen)
            screenName = "contact"
            put("corp_id", corpId)
        })
    }

    /**
     * Uses the "focus" section of the recommend screen, which separates it from the "banner"
     * clicks above.
     */
    fun recordClickDiscoverRecommendBanner() {
        innerRecord(TrackParams("click").apply {
            sectionName = "focus"
            screenName = "discover_recommend"
            put("corp_id", corpId)
        })
    }

    fun recordClickBannerGetTempMemberShip() {
        innerRecord(TrackParams("click").apply {
            screenName = "discover_recommend"
            sectionName = "banner"
            put("corp_id", corpId)
        })
    }

    fun recordClickMasterItem() {
        innerRecord(TrackParams("click").apply {
            screenName = "discover_recommend"
            sectionName = "master"
            put("corp_id", corpId)
        })
    }

    fun recordClickDailyBook() {
        innerRecord(TrackParams("click").apply {
            screenName = "discover_recommend"
            sectionName = "daily_book"
            put("corp_id", corpId)
        })
    }

    /**
     * 开始书架页面
     *
     * @param fromScreen 来自哪个页面
     */
    fun recordStartBookShelfPage(fromScreen: String) {
        innerRecord(TrackParams("view").apply {
            screenName = "book_shelf"
            setFrom("screen", fromScreen)
            put("corp_id", corpId)
        })
    }


    /**
     * 点击免费入口
     *
     */
    fun recordClickFreeArea() {
        innerRecord(TrackParams("click").apply {
            screenName = "discover_recommend"
            sectionName = "free"
            put("corp_id", corpId)
        })
    }

    /**
     * 点击精品书荐
     */
    fun recordClickRecommendBookList() {
        innerRecord(TrackParams("click").apply {
            screenName = "discover_recommend"
            sectionName = "topic"
            put("corp_id", corpId)
        })
    }


    /**
     * Sends no "corp_id". The category id is sent as a "category" item and fromScreen is sent as
     * the "screen" source.
     */
    fun recordStartGoodCourseFilterPage(categoryId: String, fromScreen: String) {
        innerRecord(TrackParams("view").apply {
            screenName = "course_filter"
            setFrom("screen", fromScreen)
            setItem("category", categoryId)
        })
    }

    fun recordStartBookShelfFilterPage(categoryId: String, fromScreen: String) {
        innerRecord(TrackParams("view").apply {
            screenName = "book_filter"
            setFrom("screen", fromScreen)
            setItem("category", categoryId)
        })
    }

    /**
     * is_sub carries the subscribe state the caller passes, so the same method records both
     * subscribing and unsubscribing.
     */
    fun recordSubscribeCourse(courseId: String, isVip: Boolean, isFree: Boolean, isSubscribe: Boolean) {
        innerRecord(TrackParams("click").apply {
            screenName = "course_detail"
            sectionName = "info"
            setItem("course", courseId)
            setObject("button", "subscribe")
            put("corp_id", corpId)
            put("is_vip", isVip)
            put("is_free", isFree)
            put("is_sub", isSubscribe)
        })
    }

    fun recordBookListSubscribe(bookListId: String, isSubscribe: Boolean) {
        innerRecord(TrackParams("click").apply {
            screenName = "book_list_detail"
            setItem("book_list", bookListId)
            setObject("button", "subscribe")
            sectionName = "info"
            put("corp_id", corpId)
            put("is_sub", isSubscribe)
        })
    }

    /**
     * Sends no course id, so the event identifies only the button, screen and section.
     */
    fun recordClickStartOrResumeStudy() {
        innerRecord(TrackParams("click").apply {
            setObject("button", "start_play")
            screenName = "course_detail"
            sectionName = "info"
            put("corp_id", corpId)
        })
    }

    fun recordCourseDetailClick() {
        innerRecord(TrackParams("click").apply {
            setObject("button", "lesson")
            screenName = "course_detail"
            sectionName = "list"
            put("corp_id", corpId)
        })
    }

    /**
     * 点击试听课程
     */
    fun recordSampleLessonClick(courseId: String, screen: String) {
        // The course id becomes a "course" item. The vip and audition flags are always sent as
        // true, whatever the course.
        innerRecord(TrackParams("click").apply {
            setItem("course", courseId)
            setObject("button", "lesson")
            screenName = screen
            // The section follows the screen. For example, screen "course_detail" gives "list",
            // while "lesson_play" or any other value gives "play_list".
            sectionName = if ("course_detail" == screen) "list" else "play_list"
            put("corp_id", corpId)
            put("is_vip", true)
            put("is_audition", true)
        })
    }

    /**
     * 播放页点击切换音频按钮
     *
     * @param objectId 上一个\视频
     */
    fun recordSoundSwitchClick(objectId: String, screen: String, isVip: String) {
        // isVip is a String here, unlike the Boolean used elsewhere, so whatever text the caller
        // passes is sent under "is_vip".
        innerRecord(TrackParams("click").apply {
            setObject("button", objectId)
            screenName = screen
            sectionName = "play_list"
            put("corp_id", corpId)
            put("is_vip", isVip)
        })
    }


    fun recordClickFavorite(isVip: Boolean, isFree: Boolean, isFavourite: Boolean, mediaType: String) {
        innerRecord(TrackParams("click").apply {
            setObject("button", "favorite")
            screenName = "lesson_play"
            put("corp_id", corpId)
            put("is_vip", isVip)
            put("is_free", isFree)
            // The key is spelled "is_favourite". It records the favourite state passed in,
            // together with the lesson's media type.
            put("is_favourite", isFavourite)
            put("media_type", mediaType)
        })
    }

    fun recordCollectBookIntoShelf(isVip: Boolean, isFree: Boolean, isBookShelf: Boolean) {
        innerRecord(TrackParams("click").apply {
            setObject("button", "book_shelf")
            screenName = "book_play"
            put("corp_id", corpId)
            put("is_vip", isVip)
            put("is_free", isFree)
            put("is_book_shelf", isBookShelf)
        })
    }


    /**
     * 点击下载按钮
     *
     */
    fun recordClickDownload(currentScreenName: String, mediaType: String) {
        // The screen comes from the caller, so the same download event is shared by every screen
        // with a download button.
        innerRecord(TrackParams("click").apply {
            setObject("button", "download")
            screenName = currentScreenName
            put("corp_id", corpId)
            put("media_type", mediaType)
        })
    }

    /**
     * 课中 - 阅读文章
     *
     */
    fun recordArticleRead(currentScreenName: String, mediaType: String) {
        // A "view" event for the "article" section of whichever screen the caller names.
        innerRecord(TrackParams("view").apply {
            screenName = currentScreenName
            sectionName = "article"
            put("corp_id", corpId)
            put("media_type", mediaType)
        })
    }

    /**
     * 进入广场-精品课
     */
    fun recordSquareClass() {
        innerRecord(TrackParams("click").apply {
            screenName = "discover_recommend"
            put("corp_id", corpId)
            sectionName = "square_class"
        })
    }

    /**
     * 进入广场-培训
     */
    fun recordSquareTrain() {
        innerRecord(TrackParams("click").apply {
            screenName = "discover_recommend"
            put("corp_id", corpId)
            sectionName = "square_train"
        })
    }

    /**
     * 进入广场-考试
     */
    fun recordSquareExam() {
        innerRecord(TrackParams("click").apply {
            screenName = "discover_recommend"
            put("corp_id", corpId)
            sectionName = "square_exam"
        })
    }

    /**
     * 进入广场-学习排行榜
     */
    fun recordSquareStudyRank() {
        innerRecord(TrackParams("click").apply {
            screenName = "discover_recommend"
            put("corp_id", corpId)
            sectionName = "square_rank"
        })
    }

    /**
     * 推荐书院-选择主题
     */
    fun recordRecommendTopic() {
        innerRecord(TrackParams("click").apply {
            screenName = "discover_recommend"
            put("corp_id", corpId)
            sectionName = "recommend_topic"
        })
    }

    /**
     * 点击党建学习
     */
    fun recordPartyStudy() {
        innerRecord(TrackParams("click").apply {
            screenName = "discover_recommend"
            put("corp_id", corpId)
            sectionName = "party"
        })
    }

    fun recordStartTopicContentPage(topicId: String) {
        innerRecord(TrackParams("view").apply {
            setItem("topic", topicId)
            screenName = "topic"
        })
    }

    /**
     * 点击分享
     */
    fun recordShare(resourceType: ResourceType, resourceID: Long, fromScreen: RecordShareFrom, isVip: Boolean, isFree: Boolean) {
        // For example, ResourceType.Book with id 42 and RecordShareFrom.FromLessonPlay produce
        // setItem("book", "42") and the "screen" source "lesson_play". Although named as a click,
        // this is sent as a "view" event.
        innerRecord(TrackParams("view").apply {
            setItem(resourceType.raw, resourceID.toString())
            setFrom("screen", fromScreen.id)
            sectionName = "share_url"
            put("corp_id", corpId)
            put("is_vip", isVip)
            put("is_free", isFree)
        })
    }

    /**
     * 分享的资源类型
     */
    sealed class ResourceType private constructor(val raw: String) {
        /**
         * The constructor is private and the class is sealed, so only these two objects exist and
         * raw is always "course" or "book".
         */
        object Course : ResourceType("course")
        object Book : ResourceType("book")
    }

    /**
     * 点击分享离群
     */
    fun recordShareFromChat(param: ShareFromParam, objectId: String) {
        // Ties the click to the current live course through liveId. The ShareFromParam id is sent
        // as a "section" source instead of a screen.
        innerRecord(TrackParams("click").apply {
            setItem("live_course", liveId.toString())
            setObject("button", objectId)
            setFrom("section", param.id)
            put("corp_id", corpId)
        })
    }

    /**
     * 点击转发朋友圈
     */
    fun recordShareFromWeChatMoment(param: ShareFromParam) {
        // Sends no item and no screen. The event is identified by the button id, the section it
        // came from and "corp_id".
        innerRecord(TrackParams("click").apply {
            setObject("button", "share_moments")
            setFrom("section", param.id)
            put("corp_id", corpId)
        })
    }

    /**
     * 点击转发给好友
     */
    fun recordShareFromWeChat(param: ShareFromParam) {
        innerRecord(TrackParams("click").apply {
            setObject("button", "share_chats")
            setFrom("section", param.id)
            put("corp_id", corpId)
        })
    }

    /**
     * 点击转发海报
     */
    fun recordShareFromHaibao(param: ShareFromParam) {
        innerRecord(TrackParams("click").apply {
            setObject("button", "share_picture")
            setFrom("section", param.id)
            put("corp_id", corpId)
        })
    }

    /**
     * 分享来源页面
     */
    enum class RecordShareFrom(val id: String) {
        /**
         * Each id is sent unchanged as the "screen" source by recordShare.
         */
        FromCourseDetail("course_detail"),
        FromLessonPlay("lesson_play"),
    }

    /**
     * 分享
     */
    enum class ShareFromParam(val id: String) {
        /**
         * These ids are sent as the "section" source by the share-from methods. "share_url"
         * matches the section name used by recordShare and recordChatShare.
         */
        FromShareUrl("share_url"),
        FromPicture("share_picture"),
    }
}
