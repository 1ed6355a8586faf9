/*
 * Hosts a live course room: a video player sits above two tabbed message lists, lecturer and
 * discussion, and an IM chat-room service keeps them fed. onCreate builds the tabs and starts the
 * presenter. Through showError2 it then creates the player, the chat client and its listeners, and
 * joins the room; a successful join pulls message history for both tabs. Pushed chat and custom
 * messages reach the fragments and the player only while the shared messageGate is 0, which
 * onStart sets. Presenter callbacks for detail, real data, play stream and config drive the
 * overlays, the countdown and playback, and onDestroy tears down listeners, room, player and
 * receiver in turn.
 */
package com.ximalaya.kidknowledge.pages.chat

import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.database.ContentObserver
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.umeng.socialize.media.UMWeb
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.bean.chat.ChatConfig
import com.ximalaya.kidknowledge.bean.chat.ChatDetail
import com.ximalaya.kidknowledge.bean.chat.PlayStream
import com.ximalaya.kidknowledge.bean.chat.RealData
import com.ximalaya.kidknowledge.bean.user.UserInfo
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper
import com.ximalaya.kidknowledge.config.AppConstants
import com.ximalaya.kidknowledge.pages.HaiBaoActivity
import com.ximalaya.kidknowledge.pages.common.HybridActivity
import com.ximalaya.kidknowledge.pages.share.ShareDialogFragment
import com.ximalaya.kidknowledge.pages.video.NetworkUtil
import com.ximalaya.kidknowledge.pages.video.VideoDisplay
import com.ximalaya.kidknowledge.pages.video.ui.PlayerPresenterContract
import com.ximalaya.kidknowledge.pages.video.ui.PlayerViewContract
import com.ximalaya.kidknowledge.pages.video.ui.presenter.LivePlayerPresenter
import com.ximalaya.kidknowledge.pages.videocourse.VideoPlayerControl
import com.ximalaya.kidknowledge.pages.videocourse.VideoPlayerImpl
import com.ximalaya.kidknowledge.service.account.AccountDelegate
import com.ximalaya.kidknowledge.service.router.RouterActivity
import com.ximalaya.kidknowledge.utils.DeviceInfoUtil
import com.ximalaya.kidknowledge.utils.TimeFormatUtils
import com.ximalaya.kidknowledge.widgets.KidDialog
import com.ximalaya.kidknowledge.widgets.TabFragmentAdapter
import com.ximalaya.kidknowledge.widgets.ToolBarWrap
import com.ximalaya.ting.android.configurecenter.ConfigCenter
import com.ximalaya.ting.android.configurecenter.exception.ServerException
import com.ximalaya.ting.android.im.base.constants.IMDevelopeEnviromentConstants
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseApplication
import com.ximalaya.ting.android.liveim.base.callback.IJoinChatRoomCallback
import com.ximalaya.ting.android.liveim.base.model.JoinChatRoomConfig
import com.ximalaya.ting.android.liveim.chatroom.IChatMessageListener
import com.ximalaya.ting.android.liveim.chatroom.IChatRoomService
import com.ximalaya.ting.android.liveim.chatroom.IResultCallback
import com.ximalaya.ting.android.liveim.chatroom.entity.base.CacheMessage
import com.ximalaya.ting.android.liveim.chatroom.entity.base.ChatMessage
import com.ximalaya.ting.android.liveim.chatroom.entity.chat.CustomMessage
import com.ximalaya.ting.android.liveim.chatroom.entity.chat.HistoryMsg
import com.ximalaya.ting.android.liveim.chatroom.entity.chat.HistoryMsgQueryParams
import com.ximalaya.ting.android.liveim.client.XmLiveChatClient
import com.ximalaya.ting.android.liveim.lib.listener.JoinStatusListener
import com.ximalaya.ting.android.xmplaysdk.video.VideoCacheLauncher
import org.json.JSONException
import org.json.JSONObject
import com.squareup.wire.Message as WireMessage

/**
 * One instance serves as the presenter's view, the share dialog's info source and listener, the
 * player's UI callback, and the chat service's message and join-status listener, so all of these
 * callbacks land here.
 */
class ChatRoomActivity : BaseLoaderActivity2(), ChatContract.ChatView, ShareDialogFragment.TitledInfoProvider, ShareDialogFragment.ShareDialogListener, PlayerViewContract.PlayerUiCallback, IChatMessageListener, JoinStatusListener {

    /**
     * The msgType values match the msgType field of pushed custom-message JSON in onCustomMessage.
     * The status values match ChatDetail status and are also compared against the pendant's
     * linkType in showChatConfig.
     */
    companion object ChatConstants {
        val msgTypeMemberCount = 2
        val msgTypeLikeCount = 3
        val msgTypeStatusUpdate = 4

        val msgTypeLiveEnded = 5
        val msgTypeLecturerClear = 6
        val msgTypeDiscussClear = 7
        val msgTypeClearHistory = 8
        val msgTypeStartPlay = 9
        val msgTypeLiveClosed = 11

        /**
         * Every instance of the activity shares this value because it lives in the companion.
         * onStart sets 0, the only value that lets onChatMessage and onCustomMessage act, and the
         * dialog buttons set 1 or 2 before finishing.
         */
        var messageGate = 1

        val statusNotStarted = 1
        val statusLive = 2
        val statusReplay = 3
    }

    /**
     * A kick (join status 5) sets it and statuses 2 and 4 clear it; connectivityReceiver also
     * reads and flips it to decide whether to rejoin.
     */
    var kicked: Boolean = false
    private var videoController: PlayerPresenterContract.PresenterActions? = null
    /**
     * Compared with Configuration orientation values in onConfigurationChanged and in the
     * orientation listener; playUrl also writes requestedOrientation into it.
     */
    private var orientation: Int = 0

    var rotationObserver: SettingsObserver? = null
    var shareWeb: UMWeb? = null
    private var poster: HaiBaoActivity.HaiBaoInfo? = null
    /**
     * Latest like count from showRealData; onCustomMessage pushes a pushed count to the player
     * only when it exceeds this value.
     */
    var likeCount: Long = 0
    var countDownTimer: CountDownTimer? = null
    var fullscreen: Boolean = false
    /**
     * Praises counted since the last flush; onPraiseSent raises it, and handler sends the total to
     * the presenter and resets it to 0.
     */
    var pendingMessages: Int = 0
    private lateinit var presenter: ChatContract.ChatPresenter
    /**
     * Holds 1 when the system auto-rotate setting is on. registerListeners reads it first and
     * SettingsObserver refreshes it, and it decides whether onConfigurationChanged enables
     * orientationListener.
     */
    var systemAutoRotate: Int = 0
    lateinit var orientationListener: OrientationEventListener

    private var pagerAdapter: TabFragmentAdapter? = null
    lateinit private var viewPager: ViewPager
    lateinit private var pagerItems: ArrayList<TabFragmentAdapter.PageEntry>
    private var pendingIndex: Int = 0
    private var videoPlayer: VideoPlayerControl? = null
    private var popupWindow: PopupWindow? = null
    private var rotationListener: OrientationEventListener? = null
    lateinit private var tabLayout: SmartTabLayout
    protected var titleView: TextView? = null
    lateinit private var contentContainer: FrameLayout
    private var liveChatClient: XmLiveChatClient? = null
    private var chatRoomService: IChatRoomService? = null
    private var roomId: Long = 0
    private var userId: Long = 0

    var chatDetail: ChatDetail? = null
    /**
     * Both stay null until the first onPageScrolled looks them up from the adapter, so every ?.
     * call on them before that is skipped.
     */
    var lecturerFragment: LecturerFragment? = null
    var discussionFragment: DiscussionFragment? = null
    /**
     * Looked up once when the activity is constructed; userInfo below is read from it at the same
     * time, so a later login does not update them.
     */
    var accountService: AccountDelegate? = MainApplication.getInstance().getService("account") as AccountDelegate?

    val logTag = "ChatRoomActivity"


    /**
     * Fallback login URLs that initChatClient uses when the configured product host or path cannot
     * be read.
     */
    val loginUrl = "https://live.example/rmc-login/v3/login"
    val loginUrlTest = "http://live.test.example/rmc-login-business/v3/login"
    var userInfo: UserInfo? = accountService?.getCurrentAccount()?.userInfo
    var chatDialog: KidDialog? = null
    private val connectivityFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
    /**
     * Starts true and is set by the join callbacks; while it is false, loadHistory rejoins instead
     * of querying.
     */
    private var joined: Boolean = true

    /**
     * Order matters here: the views and the adapter must exist before showError2, which selects
     * page 0 and attaches the player to contentContainer, and registerListeners needs tabLayout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setPixelUtil(0)
        setTooBar(false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_room)
        BaseApplication.getInstance().onActivityStarted(this)
        var bundle: Bundle? = null
        contentContainer = findViewById<FrameLayout>(R.id.frame_content)
        val intent = this.intent
        if (intent != null) {
            // When the caller passed a from-page value, the same bundle becomes the arguments of
            // both tab fragments; otherwise they get null.
            var fromPage: String? = SimpleTrackHelper.getFromPageFromIntent(intent)
            if (fromPage != null) {
                bundle = Bundle()
                SimpleTrackHelper.setFromPageToBundle(fromPage, bundle)
            }
            // When an extra is missing, roomId and AppConstants.DURATION_14 take the default given
            // in each call.
            roomId = intent.getLongExtra("id", 6000)
            AppConstants.DURATION_14 = intent.getLongExtra("data", 14)
        }

        // With no logged-in account, userId stays 0 and the join config later carries 0 with a
        // null token and nickname.
        userInfo?.let {
            userId = it.uid
        }
        pagerItems = ArrayList<TabFragmentAdapter.PageEntry>()

        // Tab order matters: index 0 is the lecturer page and index 1 the discussion page, which
        // onPageSelected and the tab styling rely on.
        pagerItems.add(TabFragmentAdapter.PageEntry(LecturerFragment::class.java, "主讲", bundle))
        pagerItems.add(TabFragmentAdapter.PageEntry(DiscussionFragment::class.java, "讨论", bundle))
        pagerAdapter = TabFragmentAdapter(getSupportFragmentManager(), pagerItems)

        viewPager = findViewById<ViewPager>(R.id.viewpager)
        viewPager.setAdapter(pagerAdapter)
        tabLayout = findViewById<SmartTabLayout>(R.id.smartTabLayout)
        tabLayout.setViewPager(viewPager)

        // Styles the first tab as selected at the start, the same way onPageSelected styles tabs
        // on later changes; both tabs lose their background.
        var text: TextView = tabLayout.getTabAt(0).findViewById<View>(R.id.custom_text) as TextView
        text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        text.setTextColor(resources.getColor(R.color.color_0084FF))
        text.setBackground(null)
        (tabLayout.getTabAt(1).findViewById<View>(R.id.custom_text) as TextView).setBackground(null)

        SimpleTrackHelper.getInstance().recordChatDetailPage("live_course_play")
        // Creates and starts the presenter with this activity as its view; its results come back
        // through the show* callbacks below.
        ChatPresenterImpl(this).start()
        showError2()
        registerListeners()

    }

    override fun setPresenter(presenter: ChatContract.ChatPresenter?) {
        updatePresenter(presenter)
    }


    /**
     * A null argument is ignored, so the previous presenter stays. Because presenter is lateinit,
     * reading it before the first non-null call throws.
     */
    fun updatePresenter(p: ChatContract.ChatPresenter?) {
        if (p != null) {
            presenter = p
        }
    }

    /**
     * onCreate calls this after showError2, so chatRoomService already exists when the page
     * listener binds it into the fragments.
     */
    private fun registerListeners() {
        registerReceiver(connectivityReceiver, connectivityFilter)
        tabLayout.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                // The adapter creates the fragments itself, so they are fetched on the first
                // scroll callback; each one is bound once to the chat service and roomId.
                if (lecturerFragment == null) {
                    lecturerFragment = pagerAdapter!!.findFragment(LecturerFragment::class.java) as LecturerFragment
                    lecturerFragment!!.setChatRoom(chatRoomService, roomId)
                }
                if (discussionFragment == null) {
                    discussionFragment = pagerAdapter!!.findFragment(DiscussionFragment::class.java) as DiscussionFragment
                    discussionFragment!!.bindChatService(chatRoomService, roomId)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            // Records the picked tab, hides the soft keyboard and restyles both tabs.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    SimpleTrackHelper.getInstance().recordChatDetailClickPage("live_course_play", "teacher")
                } else {
                    SimpleTrackHelper.getInstance().recordChatDetailClickPage("live_course_play", "discuss")
                }
                hideKeyboard()
                // Both tabs are restyled on every selection: the chosen one bold in the accent
                // colour, the other normal in text_c1.
                for (i in 0..1) {
                    var text: TextView = tabLayout.getTabAt(i)?.findViewById<View>(R.id.custom_text) as TextView
                    if (i == position) {
                        text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                        text.setTextColor(resources.getColor(R.color.color_0084FF))
                    } else {
                        text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                        text.setTextColor(resources.getColor(R.color.text_c1))
                    }
                }

            }
        })

        // Used while auto-rotate is on. Once the device is held near an accepted pose, it hands
        // rotation back to the sensor and turns itself off until the next configuration change
        // enables it again.
        orientationListener = object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                // Angles within 10° of 0/360 or of 180 count as upright: 355 or 175 unlock at
                // once, while 45 does nothing.
                if ((orientation > -1 && orientation <= 10
                                || orientation >= 350)
                        || (orientation <= 190 && orientation >= 170)
                ) {
                    this@ChatRoomActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                    this@ChatRoomActivity.orientationListener.disable()
                } else if ((orientation <= 100 && orientation >= 80
                                || (orientation <= 280 && orientation >= 260))
                        && this@ChatRoomActivity.orientation == 2
                ) {
                    // Near 90 or 270 (80–100, 260–280), the unlock happens only while the stored
                    // orientation is 2, the value of Configuration.ORIENTATION_LANDSCAPE.
                    this@ChatRoomActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                    this@ChatRoomActivity.orientationListener.disable()
                }

            }


        }
        // Watches the auto-rotate setting so later changes update systemAutoRotate; the current
        // value is read right after registering.
        rotationObserver = SettingsObserver(Handler())
        rotationObserver?.register()
        // Settings.System.getInt without a default throws SettingNotFoundException when the
        // setting is absent.
        systemAutoRotate = Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION)
    }


    override //当屏幕发生变化时调用一次
    /**
     * On every call, brings orientationListener in line with the auto-rotate setting. Only a real
     * orientation change releases the player and switches its display mode to match.
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        if (this.systemAutoRotate == 1) {
            orientationListener.enable()
        } else {
            orientationListener.disable()
        }

        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation
            var isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
            videoController?.releasePlayer()
            if (isPortrait) {
                videoController?.getControllerCallback()?.switchDisplayMode(Configuration.ORIENTATION_PORTRAIT)
            } else {
                videoController?.getControllerCallback()?.switchDisplayMode(Configuration.ORIENTATION_LANDSCAPE)
            }
        }
        super.onConfigurationChanged(newConfig)
    }


    /**
     * The non-cancelable dialog is built once and reused afterwards. The close icon only dismisses
     * it. Both buttons store a gate value other than 0, so pushed messages stop being handled, and
     * then finish the activity.
     */
    private fun showChatDialog() {
        if (chatDialog == null) {
            var builder: KidDialog.Builder = KidDialog.Builder(this)
            var inflate = LayoutInflater.from(this).inflate(R.layout.layout_chat_dialog, null)
            chatDialog = builder.setCancelable(false).
                    setContentView(inflate).build()
            val chat_close = inflate.findViewById<ImageView>(R.id.chat_close)
            val btn_next = inflate.findViewById<AppCompatButton>(R.id.btn_n)
            val btn_quit = inflate.findViewById<AppCompatButton>(R.id.btn_q)
            chat_close.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    chatDialog?.dismiss()
                }

            })
            btn_quit.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    ChatConstants.messageGate = 1
                    chatDialog?.dismiss()
                    finish()
                }

            })

            btn_next.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    ChatConstants.messageGate = 2
                    chatDialog?.dismiss()
                    finish()
                }

            })
        }
        chatDialog?.dismiss()
        chatDialog?.show()

    }

    /**
     * Runs the setup chain in order: config fetch and video cache, page 0, player, chat client,
     * listeners, then the join, which needs the client and the listeners in place first.
     */
    override fun showError2() {

        // A ServerException from the config fetch is only printed; later lookups then use the
        // fallbacks in initChatClient and joinChatRoom.
        try {
            ConfigCenter.getInstance().fetchConfigs(this, "constants");
            VideoCacheLauncher.init(
                    MainApplication.getInstance(),
                    DeviceInfoUtil.getUserAgent(MainApplication.getInstance()))
        } catch (e: ServerException) {
            e.printStackTrace();
        }
        viewPager.setCurrentItem(0)
        initVideo()

        initChatClient()
        // chatRoomService is set by initChatClient just above; !! throws if it is still null.
        chatRoomService!!.registerJoinStatusListener(this)
        chatRoomService!!.addMessageListener(this)

        joinChatRoom()
    }

    fun initChatClient() {


        // AppConstants.ENABLED chooses both the IM environment passed here and the
        // isTestEnvironment flag below: true gives 1 and false, otherwise 4 and true.
        if (AppConstants.ENABLED) {
            IMDevelopeEnviromentConstants.switchDevelopEnvironment(1)
        } else {
            IMDevelopeEnviromentConstants.switchDevelopEnvironment(4)
        }

        // Each call builds a fresh client and service; every connection log line goes through
        // ChatLogger.
        liveChatClient = XmLiveChatClient(this)
        liveChatClient?.let {
            it.setConnectLogger(ChatLogger())
        }

        chatRoomService = liveChatClient?.getService(IChatRoomService::class.java)
        var loginUrlComplete: String? = null
        var loginUrlTestComplete: String? = null
        // The product URL is the configured host plus the shared path under "constants". If either
        // lookup throws, both hard-coded URLs are used instead.
        try {
            loginUrlComplete = ConfigCenter.getInstance().requireString("constants", "liveChatLoginHostProduct") +
                    ConfigCenter.getInstance().requireString("constants", "liveChatLoginPath")
            // The test URL is looked up separately, so a failure there leaves it null while the
            // configured product URL is still used.
            try {
                loginUrlTestComplete = ConfigCenter.getInstance().requireString("constants", "liveChatLoginHostTest") +
                        ConfigCenter.getInstance().requireString("constants", "liveChatLoginPath")
            } catch (e1: Exception) {

            }

        } catch (e: Exception) {
        }
        if (loginUrlComplete != null) {
            chatRoomService?.urlForLogin(loginUrlComplete, loginUrlTestComplete)
        } else {
            chatRoomService?.urlForLogin(loginUrl, loginUrlTest)
        }

        if (AppConstants.ENABLED) {
            chatRoomService?.isTestEnvironment(false)
        } else {
            chatRoomService?.isTestEnvironment(true)
        }
    }

    /**
     * Builds the join config from roomId, the current account and the configured app id, which has
     * a default when absent, then joins. The result affects only joined and the history load.
     */
    private fun joinChatRoom() {
        var joinChatRoomConfig = JoinChatRoomConfig()
        joinChatRoomConfig.appId = ConfigCenter.getInstance().getInt("constants", "liveAppId", 10020)
        joinChatRoomConfig.roomId = roomId
        joinChatRoomConfig.userId = userId
        joinChatRoomConfig.token = userInfo?.token
        joinChatRoomConfig.nickname = userInfo?.nickname
        // The user joins as anchor visitor only when chatDetail is already loaded and its lecturer
        // uid equals userId; a null chatDetail leaves the flag unset.
        val lecturerId = chatDetail?.data?.lecture?.uid
        if (lecturerId != null && lecturerId == userId) {
            joinChatRoomConfig.isAnchorVisitor = true
        }
        chatRoomService!!.joinChatRoom(joinChatRoomConfig, object : IJoinChatRoomCallback {
            override fun onJoinSuccess() {
                joined = true
                // One params object serves both loads. loadHistory reads groupType synchronously
                // to pick its target, so 0 goes to the discussion tab and 1 to the lecturer tab,
                // 20 messages each.
                var queryParams = HistoryMsgQueryParams()
                queryParams.count = 20
                queryParams.groupType = 0
                loadHistory(queryParams)
                queryParams.groupType = 1
                loadHistory(queryParams)

            }

            // A failed join only clears joined; the next loadHistory call, or a connectivity
            // broadcast while kicked is false, joins again.
            override fun onJoinError(code: Int, message: String) {
                Log.i("xm_live", "onJoin error $code$message")
                joined = false
            }
        })
    }

    protected fun hideKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // peekDecorView returns null before the window has a decor view, in which case nothing is
        // hidden.
        val view = window.peekDecorView()
        if (view != null) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }


    /**
     * videoPlayer guards against running twice. If VideoPlayerImpl throws, the error is printed,
     * and the live presenter is still attached into contentContainer with this activity as its UI
     * callback.
     */
    private fun initVideo() {
        // init video player
        if (videoPlayer != null) {
            return
        }
        try {
            videoPlayer = VideoPlayerImpl(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        videoController = LivePlayerPresenter()
        videoController!!.attach(this, this.contentContainer, this)
    }

    /**
     * Each player start opens the share dialog, which then reads the share properties of this
     * activity.
     */
    override fun onVideoStart() {
        ShareDialogFragment().show(supportFragmentManager, ShareDialogFragment::class.java.simpleName)
    }

    override fun onCacheMessage(message: CacheMessage) {

    }

    override fun onGetPushChatMsg(msg: WireMessage<out WireMessage<*, *>, out WireMessage.Builder<*, *>>?, name: String?) {
    }

    /**
     * Saves requestedOrientation into orientation and then hands the URL to the controller, always
     * in portrait display.
     */
    protected fun playUrl(url: String) {
        orientation = requestedOrientation
        videoController!!.setVideoInfo(url, VideoDisplay.Orientation.PORTRAIT)

    }

    override fun getHostContext(): Context {
        return this
    }

    /**
     * The share resource id is the value taken from the "data" intent extra in onCreate.
     */
    override val resourceId: Long
        get() = AppConstants.DURATION_14

    override val resourceType: ShareDialogFragment.ShareType?
        get() = ShareDialogFragment.ShareType.ShareTypeChat

    /**
     * shareWeb and poster are only held here for the share dialog. It writes them through
     * setWebMedia and addDownloadTask and reads them back through webMedia and getShareInfo2.
     */
    override val webMedia: UMWeb?
        get() = shareWeb

    override fun setWebMedia(web: UMWeb) {
        shareWeb = web
    }

    override fun getShareInfo2(): HaiBaoActivity.HaiBaoInfo? {
        return poster
    }

    override fun addDownloadTask(info: HaiBaoActivity.HaiBaoInfo) {
        poster = info

    }

    /**
     * Falls back to a single space when no chat detail has arrived.
     */
    override val shareTitle: String
        get() {
            var result = " "
            chatDetail?.let {
                result = it.data.title
            }
            return result
        }

    /**
     * Stays empty until detail arrives. A null subTitle becomes the text "null", since toString on
     * a null receiver returns that.
     */
    override val shareDescription: String
        get() {
            var result = ""
            chatDetail?.let {
                result = it.data?.subTitle.toString()
            }
            return result
        }

    override fun onShareDialogCreated() {
        SimpleTrackHelper.getInstance().recordChatShare("live_course_play")
    }

    /**
     * Pushes the member and like counts to the player and to both fragments, and saves likeCount
     * for the comparison in onCustomMessage; a null response or null data does nothing.
     */
    override fun showRealData(data: RealData?) {
        data?.let {
            it.data?.let { data ->
                videoController?.setViewCount(data.memberCount)
                likeCount = data.likeCount
                lecturerFragment?.updateMessageCount(msgTypeLikeCount, likeCount)
                discussionFragment?.updateMessageCount(msgTypeLikeCount, likeCount)
                videoController?.setPraiseCount(likeCount)
            }

        }
    }

    /**
     * When a discuss widget is configured, loads its picture into the pendant and wires its click;
     * otherwise the pendant is hidden.
     */
    override fun showChatConfig(config: ChatConfig) {
        if (config.data != null && config.data.discussWidget != null) {
            Glide.with(this).load(config.data.discussWidget.pic).into(findViewById<ImageView>(R.id.pendant))
            findViewById<ImageView>(R.id.pendant).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    SimpleTrackHelper.getInstance().recordChatDetailClickPage("live_course_play", "live_course_ad")
                    val linkType = config.data.discussWidget.linkType
                    // linkType 0 does nothing. Type 1 opens linkContent through the router, type 2
                    // sets URL-encode mode 1 and opens it in the hybrid page, and type 3 opens it
                    // there only when it is non-null. The status constants stand for these link
                    // values.
                    if (linkType == 0) {
                        return
                    } else if (linkType == statusNotStarted) {
                        RouterActivity.open(this@ChatRoomActivity, config.data.discussWidget.linkContent)
                    } else if (linkType == statusLive) {
                        HybridActivity.setUrlEncodeMode(1)
                        HybridActivity.start(this@ChatRoomActivity, config.data.discussWidget.linkContent)
                    } else if (linkType == statusReplay) {
                        config.data.discussWidget.linkContent?.let {
                            HybridActivity.start(this@ChatRoomActivity, config.data.discussWidget.linkContent)
                        }
                    }
                }

            })
        } else {
            findViewById<ImageView>(R.id.pendant).visibility = View.GONE
        }


    }

    /**
     * Stores the detail for later checks, starts or updates the countdown and loads the cover,
     * then switches overlays by status. Any status reaches the player through onPlayStateChanged,
     * and a null detail changes nothing.
     */
    override fun showChatDetail(detail: ChatDetail?) {

        detail?.let {
            chatDetail = it
            showCountdown(it.data.remainingTime)
            Glide.with(this).load(it.data.cover).into(findViewById<ImageView>(R.id.cover_chat_room))
            when (it.data.status) {
                statusLive -> {
                    findViewById<LinearLayout>(R.id.state_layout).visibility = View.GONE
                    findViewById<ImageView>(R.id.cover_chat_room).visibility = View.GONE
                    presenter.loadPlayStream()
                    // actualBeginTime is in milliseconds, so a start 125000 ms before now gives
                    // 125 seconds of playback time.
                    val playbackTime = (System.currentTimeMillis() - it.data.actualBeginTime) / 1000
                    videoController?.setPlaybackTime(playbackTime)
                }

                statusNotStarted, statusReplay -> {
                    findViewById<LinearLayout>(R.id.state_layout).visibility = View.VISIBLE

                }

            }
            videoController?.onPlayStateChanged(it.data.status)
        }
    }

    /**
     * A value of 0 or less picks a final overlay by status and returns. A positive value shows the
     * timer layout and starts at most one timer per activity, so later positive calls only toggle
     * visibility.
     */
    fun showCountdown(seconds: Long) {
        if (seconds <= 0) {
            findViewById<LinearLayout>(R.id.time_layout).visibility = View.GONE
            // A null detail, or a status other than live or replay, falls through to the
            // not-started branch, which shows the member count.
            if (chatDetail != null && chatDetail?.data != null && chatDetail?.data?.status == statusLive) {
                findViewById<LinearLayout>(R.id.state_layout).visibility = View.GONE
                return
            }
            if (chatDetail != null && chatDetail?.data != null && chatDetail?.data?.status == statusReplay) {
                findViewById<TextView>(R.id.num_chat).setText("直播已结束")
                findViewById<TextView>(R.id.num_chat).setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.chat_video_r), null, null, null)
                return
            } else {
                findViewById<TextView>(R.id.number_persion).visibility = View.VISIBLE
                findViewById<View>(R.id.subView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.num_chat).setText("讲师准备中")
                findViewById<TextView>(R.id.num_chat).setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.chat_redy), null, null, null)
                return
            }

        } else {
            findViewById<TextView>(R.id.num_chat).visibility = View.GONE

            findViewById<LinearLayout>(R.id.time_layout).visibility = View.VISIBLE
        }

        // Only the first positive call creates the timer, and it keeps counting from that call's
        // value.
        if (countDownTimer != null) {
            return
        }
        // Ticks every second for seconds × 1000 ms; 90 seconds gives a 90000 ms timer.
        countDownTimer = object : CountDownTimer(seconds * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val formatDuration = TimeFormatUtils.formatDuration(millisUntilFinished / 1000)
                // The formatted duration is split on colons. Four parts fill day, hour,
                // time_continue and second. Fewer parts hide the day and sign views and fill from
                // the right, so two parts go to time_continue and time_second.
                val splits = formatDuration.split(":")
                if (splits.size == 4) {
                    findViewById<TextView>(R.id.time_day).text = splits[0]
                    findViewById<TextView>(R.id.time_hour).text = splits[1]
                    findViewById<TextView>(R.id.time_continue).text = splits[2]
                    findViewById<TextView>(R.id.time_second).text = splits[3]
                } else {
                    findViewById<TextView>(R.id.time_day).visibility = View.GONE
                    findViewById<TextView>(R.id.chat_sign).visibility = View.GONE
                    when (splits.size) {
                        1 -> {
                            findViewById<TextView>(R.id.time_second).text = splits[0]
                        }
                        2 -> {
                            findViewById<TextView>(R.id.time_continue).text = splits[0]
                            findViewById<TextView>(R.id.time_second).text = splits[1]
                        }
                        3 -> {
                            findViewById<TextView>(R.id.time_hour).text = splits[0]
                            findViewById<TextView>(R.id.time_continue).text = splits[1]
                            findViewById<TextView>(R.id.time_second).text = splits[2]
                        }
                        else -> {
                        }
                    }

                }
            }

            // When the countdown runs out, the timer layout is hidden and the preparing message
            // with its icon is shown again.
            override fun onFinish() {
                findViewById<LinearLayout>(R.id.time_layout).visibility = View.GONE
                findViewById<TextView>(R.id.num_chat).visibility = View.VISIBLE
                findViewById<TextView>(R.id.num_chat).setText("讲师准备中")
                findViewById<TextView>(R.id.num_chat).setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.chat_redy), null, null, null)
            }
        }
        countDownTimer?.start()
    }

    /**
     * Only the first FLV URL is played; a null or empty list leaves the overlays as they are.
     */
    override fun showPlayStream(stream: PlayStream) {

        if (stream.data.flvUrls != null && stream.data.flvUrls.size > 0) {
            findViewById<LinearLayout>(R.id.state_layout).visibility = View.GONE
            findViewById<ImageView>(R.id.cover_chat_room).visibility = View.GONE
            playUrl(stream.data.flvUrls[0])
        }
    }


    /**
     * Only code 5, a kick, has a visible effect: it shows the message and finishes the activity.
     * Codes 2 and 4 clear kicked, and other codes are ignored.
     */
    override fun onJoinStatusChanged(statusCode: Long, code: Int, msg: String?) {
        when (code) {
            1 -> {
            }
            2 -> {
                kicked = false
            }
            4 -> {
                kicked = false
            }

            // kicked out of the room
            5 -> {
                kicked = true
                Toast.makeText(this, msg, Toast.LENGTH_SHORT)
                        .show()
                finish()
            }

        }
    }

    /**
     * Handled only while messageGate is 0. An mExtend type of 3 goes to the lecturer tab; any
     * other type, and a missing or unparsable extend (type stays 0), goes to discussion.
     */
    override fun onChatMessage(message: ChatMessage) {
        if (messageGate == 0) {
            var extra = 0
            try {
                // A null mExtend becomes an empty string, which the JSONObject constructor rejects
                // with JSONException, so such messages land in discussion.
                val jsonObject = JSONObject(message.mExtend ?: "")
                extra = jsonObject.getInt("type")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            when (extra) {
                3 -> lecturerFragment?.addMessage(message)
                else -> discussionFragment?.onNewMessage(message)
            }

        }
    }

    /**
     * Dispatches on content.msgType. Any exception, including bad JSON or a missing field, is
     * swallowed and the message dropped. The gate is checked after parsing, so nothing changes
     * while it is not 0.
     */
    override fun onCustomMessage(message: CustomMessage?) {
        try {
            message?.let {
                val content = JSONObject(it.content)
                val type = content.getInt("msgType")
                if (messageGate == 0) {
                    if (type == msgTypeClearHistory) {
                        lecturerFragment?.updateMessageCount(msgTypeClearHistory, 0)

                        discussionFragment?.updateMessageCount(msgTypeClearHistory, 0)

                    } else if (type == msgTypeMemberCount) {
                        val count = content.getLong("content")
                        findViewById<TextView>(R.id.number_persion).setText(count.toString() + "人")
                        val data = chatDetail?.data
                        // The player view count is updated unless the detail says replay; with no
                        // detail yet, it is updated.
                        if (chatDetail == null || data == null || data.status != statusReplay) {
                            videoController?.setViewCount(count)

                        }
                    } else if (type == msgTypeStatusUpdate) {
                        // A status push reloads the play stream and hides the cover and state
                        // overlays; showPlayStream then starts playback with the first URL.
                        presenter.loadPlayStream()
                        findViewById<LinearLayout>(R.id.state_layout).visibility = View.GONE
                        findViewById<ImageView>(R.id.cover_chat_room).visibility = View.GONE
                    } else if (type == msgTypeLikeCount) {
                        val count = content.getLong("content")
                        lecturerFragment?.updateMessageCount(msgTypeLikeCount, count)
                        discussionFragment?.updateMessageCount(msgTypeLikeCount, count)
                        // The player only takes counts above the one saved by showRealData: with
                        // likeCount 10, a push of 12 is shown and a push of 8 is not. likeCount
                        // itself does not change here.
                        if (count > likeCount) {
                            videoController?.setPraiseCount(count)
                        }
                    } else if (type == msgTypeLecturerClear) {
                        lecturerFragment?.updateMessageCount(msgTypeLecturerClear, 0)
                        discussionFragment?.updateMessageCount(msgTypeLecturerClear, 0)
                    } else if (type == msgTypeDiscussClear) {
                        lecturerFragment?.updateMessageCount(msgTypeDiscussClear, 0)
                        discussionFragment?.updateMessageCount(msgTypeDiscussClear, 0)
                    } else if (type == msgTypeLiveEnded || type == msgTypeLiveClosed) {
                        findViewById<ImageView>(R.id.cover_chat_room).visibility = View.VISIBLE
                        videoController?.release()
                        findViewById<LinearLayout>(R.id.state_layout).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.time_layout).visibility = View.GONE
                        findViewById<TextView>(R.id.num_chat).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.number_persion).visibility = View.GONE
                        findViewById<View>(R.id.subView).visibility = View.GONE
                        findViewById<TextView>(R.id.num_chat).setText("直播已结束")
                        findViewById<TextView>(R.id.num_chat).setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.chat_video_r), null, null, null)
                    } else if (type == msgTypeStartPlay) {
                        // A start-play push starts the presenter again, so its show* callbacks run
                        // anew.
                        presenter.start()
                    }
                }
            }
        } catch (e: Exception) {
        }

    }

    /**
     * While not joined, it rejoins and drops this request, and a successful rejoin then loads both
     * groups itself. groupType 0 feeds the discussion tab and anything else the lecturer tab;
     * errors pass null, so the fragment still stops refreshing.
     */
    fun loadHistory(params: HistoryMsgQueryParams) {
        if (!joined) {
            joinChatRoom()
            return
        }
        if (params.groupType == 0) {
            chatRoomService!!.queryHistoryMsg(params, object : IResultCallback<HistoryMsg> {
                override fun onResult(historyMsg: HistoryMsg?) {
                    discussionFragment?.onHistoryLoaded(historyMsg?.historyMsg)
                    discussionFragment?.setRefreshing(false)

                }

                override fun onError(errorCode: Int, desc: String) {
                    discussionFragment?.onHistoryLoaded(null)
                    discussionFragment?.setRefreshing(false)
                }
            })
        } else {
            chatRoomService!!.queryHistoryMsg(params, object : IResultCallback<HistoryMsg> {
                override fun onResult(historyMsg: HistoryMsg?) {
                    lecturerFragment?.addHistoryMessages(historyMsg?.historyMsg)
                    lecturerFragment?.setRefreshing(false)
                }

                override fun onError(errorCode: Int, desc: String) {
                    lecturerFragment?.addHistoryMessages(null)
                    lecturerFragment?.setRefreshing(false)
                }
            })
        }
    }


    /**
     * Opens the shared gate, so pushed messages are handled from each start onward.
     */
    override fun onStart() {
        super.onStart()
        messageGate = 0
    }

    /**
     * Removes this activity as listener before leaving the room and releasing the service.
     * chatRoomService must have been created in onCreate, as !! throws otherwise, and the receiver
     * registered in registerListeners is removed here.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
        orientationListener.disable()
        rotationObserver?.unregister()
        chatRoomService!!.removeMessageListener(this)
        chatRoomService!!.unregisterJoinChatStatusListener(this)
        leaveRoom(roomId)
        chatRoomService?.release()
        videoController?.release()
        unregisterReceiver(connectivityReceiver)
        liveChatClient = null
    }

    fun leaveRoom(roomId: Long) {
        chatRoomService?.leaveChatRoom(roomId)
    }


    /**
     * Keeps systemAutoRotate and orientationListener in step with the auto-rotate setting; turning
     * the setting off also pins the activity to portrait.
     */
    inner class SettingsObserver(handler: Handler?) : ContentObserver(handler) {

        val resolver: ContentResolver = contentResolver

        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            systemAutoRotate = Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION)
            if (systemAutoRotate == 1) {
                orientationListener.enable()
            } else {
                orientationListener.disable()
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }

        /**
         * Passing false means only the exact setting URI triggers onChange, not URIs below it.
         */
        fun register() {
            resolver.registerContentObserver(
                    Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                    false,
                    this)
        }

        fun unregister() {
            resolver.unregisterContentObserver(this)
        }
    }

    /**
     * In fullscreen, Back returns the player to portrait instead of leaving the activity.
     */
    override fun onBackPressed() {
        if (fullscreen) {
            videoController?.getControllerCallback()?.switchDisplayMode(Configuration.ORIENTATION_PORTRAIT)
        } else {
            super.onBackPressed()
        }
    }

    override fun onPlayerExit() {
    }

    override fun onEnterFullscreen() {
        fullscreen = true

    }

    override fun onExitFullscreen() {
        fullscreen = false

    }

    /**
     * Batches praises: each positive one adds to pendingMessages and schedules a flush 2 s later.
     * Praises at 0, 0.5 and 1 s are sent together as 3 at 2 s, and the later flushes find 0 and do
     * nothing.
     */
    override fun onPraiseSent(count: Int) {
        if (count > 0) {
            ++pendingMessages
            handler.sendEmptyMessageDelayed(0, 2000)
        }
    }

    /**
     * When the network is connected and kicked is false, it sets kicked and rejoins; any other
     * broadcast, including a connected one while kicked is true, clears kicked.
     */
    private val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val connected = NetworkUtil.isNetworkAvailable(context)
            if (connected && !kicked) {
                kicked = true
                joinChatRoom()
            } else {
                kicked = false
            }
        }
    }
    /**
     * Runs on the main looper. It sends the pending praise total with the resource id through the
     * presenter, then resets the counter.
     */
    var handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (pendingMessages > 0) {
                presenter.updateProgress(AppConstants.DURATION_14.toInt(), pendingMessages)
                pendingMessages = 0
            }
        }
    }
}
