/*
 * Holds one analytics event as a string-keyed map whose entries become the event's properties once
 * serialized. Typed properties such as itemType or fromId are thin views over fixed map keys, so
 * reading or writing them edits the same entries a caller could touch with put. The paired setters
 * setItem, setObject and setFrom each fill two such keys at once. The companion supplies the event
 * names, key names, screen names and element ids used for those entries, and UserTrack turns a
 * filled instance into JSON, taking the timestamp from eventTimeStamp rather than from the map.
 */
package com.ximalaya.kidknowledge.bean.usertrack

/**
 * Extends HashMap directly, so its entries, not its Kotlin fields, are the payload; JvmOverloads
 * gives Java callers constructors taking only the event name, or the name plus capacity, with 16
 * and 0.75 as defaults.
 */
class TrackParams
@JvmOverloads constructor(
        @EventName val eventName: String,
        initialCapacity: Int = 16,
        loadFactor: Float = 0.75f
) : HashMap<String, Any?>(initialCapacity, loadFactor) {

    init {
        // Every instance therefore carries its event name under the event key, even if no setter
        // is ever called.
        this[KEY_EVENT] = this.eventName
        this[KEY_APP_NAME] = appName
    }

    // A plain field rather than a map entry, so it is not among the map's properties; it holds the
    // construction time in epoch milliseconds unless reassigned, and UserTrack writes it
    // separately as ts.
    var eventTimeStamp = System.currentTimeMillis()

    // Each typed property reads with as? String, so a non-String value stored under the same key
    // through put reads back as null instead of throwing; assigning null stores a null entry
    // rather than removing the key.
    var appName: String?
        get() = get(KEY_APP_NAME) as? String
        set(value) {
            this[KEY_APP_NAME] = value
        }

    var itemType: String?
        get() = get(KEY_ITEM_TYPE) as? String
        set(value) {
            this[KEY_ITEM_TYPE] = value
        }

    var itemId: String?
        get() = get(KEY_ITEM_ID) as? String
        set(value) {
            this[KEY_ITEM_ID] = value
        }

    /**
     * 列表项
     */
    fun setItem(itemType: String, itemId: String) {
        // Both keys are written together with non-null values; later assignments to itemType or
        // itemId alone can still change just one of them.
        this.itemType = itemType
        this.itemId = itemId
    }

    var objectType: String?
        get() = get(KEY_OBJECT_TYPE) as? String
        set(value) {
            this[KEY_OBJECT_TYPE] = value
        }

    var objectId: String?
        get() = get(KEY_OBJECT_ID) as? String
        set(value) {
            this[KEY_OBJECT_ID] = value
        }

    // Same pattern as setItem, writing object_type and object_id together with non-null values.
    fun setObject(objectType: String, objectId: String) {
        this.objectType = objectType
        this.objectId = objectId
    }

    var screenName: String?
        get() = get(KEY_SCREEN_NAME) as? String
        set(value) {
            this[KEY_SCREEN_NAME] = value
        }

    var sectionName: String?
        get() = get(KEY_SECTION_NAME) as? String
        set(value) {
            this[KEY_SECTION_NAME] = value
        }

    var fromType: String?
        get() = get(KEY_FROM_TYPE) as? String
        set(value) {
            this[KEY_FROM_TYPE] = value
        }
    var fromId: String?
        get() = get(KEY_FROM_ID) as? String
        set(value) {
            this[KEY_FROM_ID] = value
        }

    /**
     * 来源上一页
     */
    fun setFrom(fromType: String, fromId: String) {
        // Writes the same from_type and from_id entries as the properties above; the two keys are
        // independent, so the order of these assignments has no effect.
        this.fromId = fromId
        this.fromType = fromType
    }

    // Closed set of sources for opening the free member page; each object carries one FROM_RES
    // constant as rawStr, and being sealed lets a when over it be exhaustive without an else
    // branch.
    sealed class StartFreeMemberPageFrom(val rawStr: String) {
        object RecommendFocus : StartFreeMemberPageFrom(FROM_RES_RECOMMEND_FOCUS)
        object IndexPageBanner : StartFreeMemberPageFrom(FROM_RES_INDEX_PAGE_BANNER)
        object CoursePageBanner : StartFreeMemberPageFrom(FROM_RES_COURSE_DETAIL_PAGE_BANNER)
        object FreeMemberDialog : StartFreeMemberPageFrom(FROM_RES_FREE_MEMBER_DIALOG)
    }

    companion object {
        /**
         * BINARY retention keeps the marker in class files but hides it from runtime reflection;
         * it checks nothing itself, so any string is accepted as eventName.
         */
        @Retention(AnnotationRetention.BINARY)
        annotation class EventName

        const val EVENT_NAME_VIEW = "view"
        const val EVENT_NAME_CLICK = "click"
        /**
         * Map keys used by the typed properties above; changing a value renames that property in
         * every serialized event.
         */
        const val KEY_EVENT = "event"
        const val KEY_APP_NAME = "appName"
        const val KEY_ITEM_TYPE = "item_type"
        const val KEY_ITEM_ID = "item_id"
        const val KEY_OBJECT_TYPE = "object_type"
        const val KEY_OBJECT_ID = "object_id"
        const val KEY_SCREEN_NAME = "screen_name"
        const val KEY_SECTION_NAME = "section_name"
        const val KEY_FROM_TYPE = "from_type"
        const val KEY_FROM_ID = "from_id"

        /**
         * Values named for the screen_name entry; nothing here ties them to it, so any string can
         * still be assigned to screenName.
         */
        const val SCREEN_NAME_LEARNING = "learning"
        const val SCREEN_NAME_MY = "my"
        const val SCREEN_NAME_MY_DOWNLOAD_COURSE_PAGE = "download_course"
        const val SCREEN_NAME_MY_DOWNLOAD_BOOK_PAGE = "download_book"
        const val SCREEN_NAME_DISCOVER_RECOMMEND = "discover_recommend"
        const val SCREEN_NAME_DISCOVER_COURSE = "discover_course"
        const val SCREEN_NAME_DISCOVER_UGC = "discover_ugc"
        const val SCREEN_NAME_DISCOVER_BOOK = "discover_book"
        const val SCREEN_NAME_TOPIC = "topic"
        const val SCREEN_NAME_COURSE_DETAIL = "course_detail"
        const val SCREEN_NAME_LESSON_PLAY = "lesson_play"
        const val SCREEN_NAME_BOOK_LIST_DETAIL = "book_list_detail"
        const val SCREEN_NAME_BOOK_PLAY = "book_play"


        // 我的
        const val ID_OPEN_HISTORY_PAGE = "learning_history_pageview"
        const val ID_OPEN_H5_FREE_MEMBER_PAGE = "freeMember_pageview"
        const val ID_OPEN_MY_BOOKSHELF_PAGE = "learning_bookshelf_pageview"
        const val ID_OPEN_MY_DOWNLOAD_PAGE = "learning_download_pageview"
        const val ID_OPEN_MY_SUBSCRIBE_PAGE = "learning_subscribe_pageview"
        const val ID_OPEN_MY_FAVORITE_PAGE = "learning_like_pageview"
        const val ID_OPEN_USER_RANK_PAGE = "personalCenter_userRank_pageview"
        const val ID_OPEN_CONTACT_US_PAGE = "personalCenter_contactUs_pageview"


        // 我的-已订阅
        const val ID_UNSUBSCRIBE_COURSE_FROM_LEARNING = "learning_subscribe_cancelSubscribe_click"


        // 课程
        const val ID_CLICK_COURSE_CATEGORY_FROM_INDEX_PAGE = "discovery_selection_courseTab_click"
        const val ID_CLICK_COURSE_CATEGORY_FROM_INNER_PAGE = "discovery_selection_courseCategory_courseTab_click"


        // 课程-详情
        const val ID_CLICK_COURSE_LEARNINNG = "courseDetail_lessonListPlay_click"
        const val ID_CLICK_COURSE_PROGRESS_CONTINUE = "courseDetail_continueCoursePlay_click"
        const val ID_CLICK_COURSE_PROGRESS_START = "courseDetail_startCoursePlay_click"
        const val ID_SUBSCRIBE_COURSE = "courseDetail_subscribeButton_click"
        const val ID_UNSUBSCRIBE_COURSE_FROM_COURSE_DEATIL = "courseDetail_cancelSubscribe_click"


        // 课程-播放
        const val ID_READ_LESSON_DETAIL = "lessonPlay_text_viewItem"
        const val ID_LIKE_LESSON = "lessonPlay_likeButton_click"
        const val ID_CANCEL_LIKE_LESSON_FROM_PLAY = "lessonPlay_cancelLike_click"
        const val ID_CANCEL_LIKE_LESSON_FROM_MY_LIKE = "myLike_cancelLike_click"
        const val ID_DOWNLOAD_LESSON = "lessonPlay_downloadButton_click"


        // 视频
        const val ID_READ_VIDEO_DETAIL = "videoPlay_text_viewItem"
        const val ID_DOWNLOAD_VIDEO = "videoPlay_downloadButton_click"


        // 听读
        const val ID_PUT_BOOK_INTO_SHELF = "bookPlay_putIntoBookshelf_click"
        const val ID_READ_BOOK_DETAIL = "bookPlay_text_viewItem"
        const val ID_DOWNLOAD_BOOK = "bookPlay_downloadButton_click"
        const val ID_REMOVE_BOOK_FROM_SHELF_IN_BOOKSHELF_PAGE = "bookshelf_removeFromBookshelf_click"
        const val ID_REMOVE_BOOK_FROM_SHELF_IN_BOOKPLAY_PAGE = "bookPlay_removeFromBookshelf_click"

        // 听读-榜单详情
        const val ID_SUBSCRIBE_BOOKLIST = "bookListDetail_subscribeButton_click"
        const val ID_UNSUBSCRIBE_BOOKLIST_FROM_BOOKLIST_DETAIL = "bookListDetail_cancelSubscribe_click"


        // 听读-榜单。案例
        const val ID_UNSUBSCRIBE_BOOKLIST_FROM_LEARING = "learning_subscribe_cancelSubscribe_click"


        // 发现 - 推荐
        // banner
        const val ID_CLICK_INDEX_PAGE_BANNER = "discovery_recommend_banner_click"
        // 推荐关注
        const val ID_CLICK_RECOMMEND_FOCUS = "discovery_recommend_focus_click"
        // 推荐听读单
        const val ID_CLICK_RECOMMEND_BOOKLIST = "discovery_recommend_recommendBookList_click"
        // 明星大咖必读
        const val ID_CLICK_MASTRT_MUST_LISTEN = "discovery_recommend_master_click"
        // 点击免费课程
        const val ID_CLICK_FREE_COURSE = "discovery_recommend_freeCourse_click"
        // 点击课程节目
        const val ID_CLICK_CLASS_COURSE = "discovery_recommend_class_click"

        // 听读-榜单列表
        const val ID_CLICK_BOOK_CATEGORY_FROM_INDEX_PAGE = "discovery_book_bookTab_click"
        const val ID_CLICK_BOOK_CATEGORY_FROM_INNER_PAGE = "discovery_book_bookCategory_bookTab_click"


        // keys
        const val KEY_COURSE_TITLE = "courseTitle"
        /**
         * This key and the rest of its group have no typed accessor, so they can be set only
         * through the map's own put or index operator, and they serialize like any other entry.
         */
        const val KEY_COURSE_ID = "courseID"
        const val KEY_BOOK_TITLE = "bookTitle"
        const val KEY_BOOK_ID = "bookID"
        const val KEY_BOOK_CATEGORY_NAME = "bookCategoryName"
        const val KEY_BOOK_CATEGORY_ID = "bookCategoryID"
        const val KEY_BOOKLIST_TITLE = "bookListTitle"
        const val KEY_BOOKLIST_ID = "bookListID"
        const val KEY_URL = "URL"
        const val KEY_SERVICE_ID = "serviceId"
        const val KEY_CROP_ID = "corpId"
        const val KEY_FROM = "from"
        const val KEY_INDEX = "index"
        const val KEY_COURSE_CATEGORY_NAME = "courseCategoryName"
        const val KEY_COURSE_CATEGORY_ID = "courseCategoryID"


        // 来源上一页资源 id
        const val FROM_RES_RECOMMEND_FOCUS = "discovery_recommend_focus"
        /**
         * Same strings wrapped by StartFreeMemberPageFrom, so a raw constant here equals the
         * rawStr of its matching object.
         */
        const val FROM_RES_INDEX_PAGE_BANNER = "discovery_recommend_freeMemberBanner"
        const val FROM_RES_COURSE_DETAIL_PAGE_BANNER = "courseDetail_freeMemberBanner"
        const val FROM_RES_FREE_MEMBER_DIALOG = "freeMemberDialog"

    }
}
