/*
 * Shows a live chat course's detail page, filled in through the ChatView2 callbacks. onCreate
 * wires the clicks, a JavaScript-enabled WebView and the scroll listener, and onResume asks the
 * presenter to load. showChatDetail, showChatConfig, showMessage, showLoading2 and showError3 then
 * fill the cover, intro, countdown, banner, QR dialog and booking button. The intent's id is kept
 * in the shared AppConstants.DURATION_14, which also feeds sharing and the room launch. The
 * playing flag links go_live, which pauses audio before opening ChatRoomActivity, to onResume,
 * which restarts it.
 */
package com.ximalaya.kidknowledge.pages.chat

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.umeng.socialize.media.UMWeb
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.bean.chat.ChatConfig
import com.ximalaya.kidknowledge.bean.chat.ChatDetail
import com.ximalaya.kidknowledge.bean.easycreatecourse.CreateCourseRecorder
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper
import com.ximalaya.kidknowledge.config.AppConstants
import com.ximalaya.kidknowledge.pages.HaiBaoActivity
import com.ximalaya.kidknowledge.pages.chat.ChatContract.ChatPresenter2
import com.ximalaya.kidknowledge.pages.chat.ChatContract.ChatView2
import com.ximalaya.kidknowledge.pages.common.HybridActivity
import com.ximalaya.kidknowledge.pages.share.ShareDialogFragment
import com.ximalaya.kidknowledge.service.router.RouterActivity
import com.ximalaya.kidknowledge.utils.ImagePickerController
import com.ximalaya.kidknowledge.utils.ImageUtils2
import com.ximalaya.kidknowledge.utils.StatusBarUtils
import com.ximalaya.kidknowledge.utils.TimeFormatUtils
import com.ximalaya.kidknowledge.utils.WebImageBridge
import com.ximalaya.kidknowledge.views.DocumentWebView
import com.ximalaya.kidknowledge.widgets.KidDialog
import com.ximalaya.kidknowledge.widgets.ObservableScrollView
import com.ximalaya.kidknowledge.widgets.ShapedImageView
import com.ximalaya.kidknowledge.widgets.TabFragmentAdapter
import com.ximalaya.kidknowledge.widgets.ToolBarWrap
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager

import java.util.Arrays

class ChatDetailActivity : BaseLoaderActivity2(), View.OnClickListener, ChatView2,
        ShareDialogFragment.TitledInfoProvider, ShareDialogFragment.ShareDialogListener,ObservableScrollView.OnScrollListener {

    /**
     * lateinit, so reading it before setPresenter or bindPresenter has stored a non-null presenter
     * throws; onResume reads it.
     */
    lateinit var mPresenter: ChatPresenter2
    private var pagerAdapter: TabFragmentAdapter? = null
    private var viewPager: ViewPager? = null
    private var pageItems: ArrayList<TabFragmentAdapter.PageEntry>? = null
    private var tabLayout: SmartTabLayout? = null
    protected var titleView: TextView? = null
    /**
     * Set by showChatDetail only when the response has data. It is read by the countdown label,
     * the share title and description, the toolbar title and the room launch.
     */
    var mDetail:ChatDetail?=null
    var headerTitle : TextView?=null
    /**
     * Built by showMessage. The QR dialog loads it, and both the long-press and openWeChat save
     * the image from it.
     */
    var qrUrl: String? = null
    /**
     * True when go_live paused running audio before opening the room, so onResume restarts
     * playback on return.
     */
    var playing = false
    /**
     * Non-null once a countdown has started. showCountdown then ignores later positive times, and
     * onDestroy cancels it.
     */
    var countDownTimer: CountDownTimer? = null
    var shareWeb : UMWeb? = null
    private var haiBaoInfo: HaiBaoActivity.HaiBaoInfo? = null
    /**
     * Compared with data.status in showChatDetail; showCountdown tests the same values 2 and 3 as
     * literals.
     */
    val statusUpcoming =1
    val statusLiving = 2
    val statusEnded = 3
    override fun setPresenter(o: ChatPresenter2?) {
        bindPresenter(o)
    }

    /**
     * A null presenter is ignored and any earlier one is kept.
     */
    fun bindPresenter(p: ChatPresenter2?) {
        if (p != null) {
            this.mPresenter = p
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_detail_room)
        findViewById<AppCompatImageView>(R.id.tv_back).setOnClickListener { finish() }
        if (StatusBarUtils.isDarkModeSupported(window)){
            StatusBarUtils.setTransparentStatusBar(this)
        }
        // Stores the intent's id extra (14 when absent) in a shared static that resourceId returns
        // and go_live passes on. onResume writes it again, so the value matches this activity each
        // time it returns to the foreground.
        AppConstants.DURATION_14 = intent.getLongExtra("id", 14)
        findViewById<ShapedImageView>(R.id.detailShare).setOnClickListener(this)
        findViewById<TextView>(R.id.appointment).setOnClickListener(this)
        findViewById<TextView>(R.id.go_live).setOnClickListener(this)
        ChatInputPresenter(this).start()
        findViewById<WebView>(R.id.chat_info).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        findViewById<WebView>(R.id.chat_info).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.chat_info).settings.useWideViewPort = true
        findViewById<WebView>(R.id.chat_info).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.chat_info).settings.setSupportZoom(true)
        findViewById<WebView>(R.id.chat_info).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.chat_info).settings.allowFileAccess = true
        // Image clicks in the page report the clicked index and all image URLs, which open the
        // image previewer at that index.
        val b = WebImageBridge(findViewById<WebView>(R.id.chat_info))
        b.imageClickListener = { integer, allUrls -> ImagePickerController.previewImage(applicationContext, Arrays.asList(*allUrls), integer) }
        findViewById<WebView>(R.id.chat_info).webChromeClient = WebChromeClient()
        // Methods marked @JavascriptInterface, here resize, become callable from page script as
        // MyApp.
        findViewById<WebView>(R.id.chat_info).addJavascriptInterface(this, "MyApp")
        findViewById<WebView>(R.id.chat_info).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {

                // Asks the loaded page to pass its body height to MyApp.resize. The bridge script
                // is injected after the base handling so that image clicks are caught.
                findViewById<WebView>(R.id.chat_info).loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)")
                super.onPageFinished(view, url)
                b.injectScript()
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Every link goes to an external ACTION_VIEW activity and true is returned, so the
                // WebView never navigates itself. When no app handles the link, only the stack
                // trace is printed.
                val it = Intent(Intent.ACTION_VIEW, Uri.parse(url))

                try {
                    startActivity(it)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
                return true
            }
        }
        SimpleTrackHelper.getInstance().recordChatDetailPage("live_course_detail")
        findViewById<ObservableScrollView>(R.id.detail_content).setScrollListener(this)

    }
    /**
     * Called from page script after each page load with the body height. It only posts
     * NoopRunnable to the UI thread and does not use the height.
     */
    @JavascriptInterface
    fun resize(height: Float) {
        runOnUiThread(NoopRunnable)

    }
    override fun onResume() {
        super.onResume()
        AppConstants.DURATION_14 = intent.getLongExtra("id", 14)
        // Runs on every resume, not once; mPresenter must be bound by now or the lateinit access
        // throws.
        mPresenter.loadNextPage()
        // Restarts the audio that go_live paused before opening the room.
        if (playing){
            XmPlayerManager.getInstance(MainApplication.getInstance()).play()
        }

    }

    override fun onDestroy() {
        // Stops further ticks, which would otherwise keep writing into this activity's views after
        // it is destroyed.
        countDownTimer?.cancel()
        super.onDestroy()
    }
    fun showQrDialog() {
        val builder = KidDialog.Builder(this@ChatDetailActivity)
        val layout = LayoutInflater.from(this@ChatDetailActivity).inflate(R.layout.dialog_picture_appointment, null)
        val img_wechat = layout.findViewById<ImageView>(R.id.img_wechat)
        val close_chat = layout.findViewById<ImageView>(R.id.close_chat)
        val jump_chat = layout.findViewById<TextView>(R.id.jump_chat)
        // Not cancelable, so the dialog closes only through close_chat or jump_chat.
        val alertDialog = builder.setCancelable(false).setContentView(layout).build()
        alertDialog.setContentView(layout)
        Glide.with(img_wechat).load(qrUrl).into(img_wechat)
        // Saves the QR image on a background thread; returning false leaves the long click
        // unconsumed.
        img_wechat.setOnLongClickListener {
            Thread(Runnable { ImageUtils2.saveImageFromUrl(qrUrl, this@ChatDetailActivity) }).start()
            false
        }
        close_chat.setOnClickListener(DismissClickListener(alertDialog))
        jump_chat.setOnClickListener {
            alertDialog.dismiss()
            openWeChat()
        }
        alertDialog.show()
    }

    /**
     * Saves the QR image in the background, then launches the app with the named package and a
     * shortcut extra. If that app is not installed, its launch intent is null, the !! throws and
     * the empty catch absorbs it, so nothing visible happens.
     */
    fun openWeChat() {
        Thread(Runnable { ImageUtils2.saveImageFromUrl(qrUrl, this@ChatDetailActivity) }).start()
        try {
            val intent = packageManager.getLaunchIntentForPackage("com.tencent.mm")
             intent!!.putExtra("LauncherUI.From.Scaner.Shortcut", true)
            startActivity(intent)
        } catch (e: Exception){

        }

    }




    override fun onClick(v: View?) {
        when(v?.id){
            // Records the booking click, then calls cancelRequest on the presenter.
            R.id.appointment ->{
                SimpleTrackHelper.getInstance().recordChatDetailClickPage("live_course_detail", "book_course");
                mPresenter.cancelRequest()
            }
            R.id.detailShare ->{
                var dialog = ShareDialogFragment()
                dialog.show(supportFragmentManager, dialog.javaClass.simpleName)
            }
            R.id.go_live ->{
               val activity = this@ChatDetailActivity
                // Opening the room needs external storage access and READ_PHONE_STATE. Otherwise
                // the permission screen is shown, and a denial shows a toast asking to enable
                // storage access in settings.
                if (CreateCourseRecorder.checkExternalStoragePermission(activity) && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    // Pauses any playing audio and records this in playing so that onResume can
                    // resume it; otherwise playing is reset to false.
                    if (XmPlayerManager.getInstance(MainApplication.getInstance()).isPlaying){
                        XmPlayerManager.getInstance(MainApplication.getInstance()).pause()
                        playing = true
                    }else{
                        playing = false
                    }

                    // Passes the shared id from onCreate as the data extra and the loaded room id
                    // as id.
                    startActivity(Intent(activity, ChatRoomActivity::class.java).putExtra("data", AppConstants.DURATION_14).putExtra("id", mDetail?.data?.roomId))
                } else {
                    CreateCourseRecorder.showRequestMediaPermissionActivity(this@ChatDetailActivity) { isGranted: Boolean ->
                        if (!isGranted) {
                            Toast.makeText(this@ChatDetailActivity, "请在设置中开启外部存储设备权限", Toast.LENGTH_LONG).show()
                        }
                    }
                }

            }

        }
    }

    /**
     * Takes the remaining time in seconds. At zero or less, the booking button and timer are
     * hidden, and chat_state shows the ended text and icon for status 3, or the live text and icon
     * for any other status, including when no detail is loaded. A positive time starts a
     * one-second countdown.
     */
    fun showCountdown(time: Long) {

        if (time <= 0){
            findViewById<TextView>(R.id.appointment).visibility = View.GONE
            findViewById<LinearLayout>(R.id.chat_time).visibility = View.GONE
            findViewById<TextView>(R.id.chat_state).visibility = View.VISIBLE
            mDetail.let {
                if (it?.data?.status ==2){
                    findViewById<TextView>(R.id.chat_state).text = "正在直播中"
                    findViewById<TextView>(R.id.chat_state).setCompoundDrawablesWithIntrinsicBounds(this@ChatDetailActivity.resources.getDrawable(R.drawable.chat_l), null, null, null)
                }else{
                    if (it?.data?.status ==3){
                        findViewById<TextView>(R.id.chat_state).setCompoundDrawablesWithIntrinsicBounds(this@ChatDetailActivity.resources.getDrawable(R.drawable.chat_video_r), null, null, null)
                        findViewById<TextView>(R.id.chat_state).text = "直播已结束"
                    }else{
                        findViewById<TextView>(R.id.chat_state).text = "正在直播中"
                        findViewById<TextView>(R.id.chat_state).setCompoundDrawablesWithIntrinsicBounds(this@ChatDetailActivity.resources.getDrawable(R.drawable.chat_l), null, null, null)
                    }
                }
            }

            return
        }
        // Only the first positive call starts a timer; countDownTimer is never reset, so later
        // calls leave the running countdown alone.
        if (countDownTimer!=null){
            return
        }
        countDownTimer = object : CountDownTimer(time * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Turns the remaining milliseconds into whole seconds (for example, 90500 becomes
                // 90), formats them and splits the text on colons.
                val timeText = TimeFormatUtils.formatDuration(millisUntilFinished / 1000)
                val timeSplits = timeText.split(":")
                when {
                    // Four parts fill time_day, time_hour, time_continue and time_second in order.
                    // With fewer parts, time_day and chat_sign are hidden and the parts fill from
                    // time_second leftward, so two parts go to time_continue and time_second.
                    timeSplits.size == 4 -> {
                        findViewById<TextView>(R.id.time_day).text = timeSplits[0]
                        findViewById<TextView>(R.id.time_hour).text = timeSplits[1]
                        findViewById<TextView>(R.id.time_continue).text = timeSplits[2]
                        findViewById<TextView>(R.id.time_second).text = timeSplits[3]
                    }
                    else -> {
                        val day_time = findViewById<TextView>(R.id.time_day)
                        day_time.visibility =  View.GONE
                        val  day = findViewById<TextView>(R.id.chat_sign)
                        day.visibility = View.GONE
                        when(timeSplits.size){

                            1 -> findViewById<TextView>(R.id.time_second).text = timeSplits[0]
                            2 ->{
                                findViewById<TextView>(R.id.time_continue).text = timeSplits[0]
                                findViewById<TextView>(R.id.time_second).text = timeSplits[1]
                            }
                            3 ->{
                                findViewById<TextView>(R.id.time_hour).text = timeSplits[0]
                                findViewById<TextView>(R.id.time_continue).text = timeSplits[1]
                                findViewById<TextView>(R.id.time_second).text = timeSplits[2]
                            }


                        }
                    }
                }

            }

            // At zero the timer and button are hidden, and chat_state is shown without its text or
            // icon being set here.
            override fun onFinish() {
                val layout = findViewById<LinearLayout>(R.id.chat_time)
                layout.visibility =  View.GONE
                val button = findViewById<TextView>(R.id.appointment)
                button.visibility =  View.GONE
                val text  = findViewById<TextView>(R.id.chat_state)
                text.visibility =  View.VISIBLE
            }
        }
        countDownTimer?.start()
    }

    /**
     * Shows a toast saying the booking failed.
     */
    override fun showLoading2() {
        Toast.makeText(this, "预约失败", Toast.LENGTH_SHORT).show()
    }

    /**
     * Marks the booking button as booked: grey background and text, a booked label, and disabled.
     * showChatDetail applies the same look when subRel is set.
     */
    override fun showError3() {
        findViewById<TextView>(R.id.appointment).background = resources.getDrawable(R.drawable.backgroud_chat_sign)
        findViewById<TextView>(R.id.appointment).setTextColor(resources.getColor(R.color.color_A3A4A6))
        findViewById<TextView>(R.id.appointment).text = "已预约"
        findViewById<TextView>(R.id.appointment).isEnabled = false
    }
    /**
     * The fail drawable is both the placeholder and the error image for the banner and the cover.
     */
    val placeholderOptions = RequestOptions().placeholder(R.drawable.fail).error(R.drawable.fail)

    override fun showChatConfig(config: ChatConfig?) {
        // The banner shows only when the config has a detail widget; otherwise it is hidden.
        if (config != null && config.data.detailWidget != null){
            findViewById<ImageView>(R.id.banner_detail).visibility = View.VISIBLE
            Glide.with(this).load(config.data.detailWidget.pic).apply(placeholderOptions).into(findViewById<ImageView>(R.id.banner_detail))
            findViewById<ImageView>(R.id.banner_detail).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    SimpleTrackHelper.getInstance().recordChatDetailClickPage("live_course_detail", "live_course_banner");

                    // linkType 1 opens the content through the router, and 2 opens it as a web
                    // page after setting URL encode mode 1. Type 3 opens it as a web page only
                    // when it is non-null, and any other type does nothing.
                    when(config.data.detailWidget.linkType){
                        1 -> RouterActivity.open(this@ChatDetailActivity, config.data.detailWidget.linkContent)
                        2 -> {
                            HybridActivity.setUrlEncodeMode(1)
                            HybridActivity.start(this@ChatDetailActivity, config.data.detailWidget.linkContent)
                        }
                        3 ->  {

                            config.data.detailWidget.linkContent?.let {
                                HybridActivity.start(this@ChatDetailActivity, config.data.detailWidget.linkContent)

                            }
                        }
                    }
                }

            })
        }else{
            findViewById<ImageView>(R.id.banner_detail).visibility = View.GONE
        }

    }

    override fun showMessage(code: String?) {
        // The received code becomes the ticket query parameter of the QR image URL, and the dialog
        // opens at once.
        qrUrl= "https://mp.weixin.qq.com/cgi-bin/showqrcode?ticket=$code"
        showQrDialog()
    }

    override fun showChatDetail(detail: ChatDetail) {
        // Responses without data are ignored and leave the page unchanged.
        detail.data?.let {
            // Stored before showCountdown, which reads the status from mDetail once the time has
            // run out.
            this.mDetail = detail
            showCountdown(it.remainingTime)
            it.cover?.let {
                Glide.with(this).load(it).apply(placeholderOptions).into(findViewById<ImageView>(R.id.cover_chat))
            }
            findViewById<TextView>(R.id.chat_title).text = it.title
            val webView =  DocumentWebView(this@ChatDetailActivity)
            // Builds preview HTML from the intro and loads it with SERVER_ROOT as the base, so
            // relative paths resolve against it.
            webView.loadDataWithBaseURL(AppConstants.SERVER_ROOT, TextFormatUtils.buildPreviewHtml(it.intro), "text/html", "UTF-8", null)
            // Replaces the child at index 3 of layout_web with the new view on each call, so
            // layout_web must already have a child at that index.
            findViewById<LinearLayout>(R.id.layout_web).removeViewAt(3)
            findViewById<LinearLayout>(R.id.layout_web).addView(webView,3)

            // Upcoming chats already booked (subRel) get the booked look, and live and ended chats
            // hide the button. Any other status leaves the button as it is.
            val status = it.status
            if (status==statusUpcoming){
                if (it.subRel){
                    findViewById<TextView>(R.id.appointment).background = resources.getDrawable(R.drawable.backgroud_chat_sign)
                    findViewById<TextView>(R.id.appointment).setTextColor(resources.getColor(R.color.color_A3A4A6))
                    findViewById<TextView>(R.id.appointment).text = "已预约"
                    findViewById<TextView>(R.id.appointment).isEnabled = false
                }
            }else if (status==statusLiving||status==statusEnded){
                findViewById<TextView>(R.id.appointment).visibility = View.GONE
            }

        }


    }

    /**
     * Within this class, mDetail is only assigned when data is non-null, so the !! holds. With no
     * detail, the title is a single space.
     */
    override val shareTitle: String
        get() {
            mDetail?.let {
                return it.data!!.title
            }
            return " "
        }

    /**
     * Empty when no detail has loaded.
     */
    override val shareDescription: String
        get() {
            mDetail?.let {
                return it.data?.subTitle.toString()
            }
            return ""
        }

    /**
     * The id stored from the intent in onCreate and onResume.
     */
    override val resourceId: Long
        get() = AppConstants.DURATION_14

    override val resourceType: ShareDialogFragment.ShareType?
        get() = ShareDialogFragment.ShareType.ShareTypeChat

    /**
     * Holds the media given here and hands it back through webMedia.
     */
    override fun setWebMedia(info: UMWeb) {
        shareWeb = info
    }

    override val webMedia: UMWeb?
        get() = shareWeb

    override fun onShareDialogCreated() {
        SimpleTrackHelper.getInstance().recordChatShare("live_course_detail")

    }

    /**
     * Stores the poster info, returned later by getShareInfo2.
     */
    override fun addDownloadTask(info: HaiBaoActivity.HaiBaoInfo) {
        haiBaoInfo = info
    }

    override fun getShareInfo2(): HaiBaoActivity.HaiBaoInfo? {
        return haiBaoInfo
    }

    /**
     * Below 50 the toolbar uses light icons and no title. Up to 500 its background alpha is 255 *
     * newTop / 500; for example, newTop = 250 gives 127. From 500 on it is opaque white with dark icons and
     * the title.
     */
    override fun onScrolled(newTop: Int, oldTop: Int) {
        // Both checks run below 50, so the second still sets the fade: newTop 20 gives 20 / 500 *
        // 255 = 10.2, so alpha is 10.
        if (newTop < 50) {
            findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(resources.getColor(R.color.transparent))
            findViewById<AppCompatImageView>(R.id.tv_back).setImageResource(R.drawable.back_c)
            findViewById<ShapedImageView>(R.id.detailShare).setImageResource(R.drawable.chat_share)
            findViewById<TextView>(R.id.tv_title).text  = ""
        }

        if (newTop < 500) {
            val scale = newTop / 500.0f
            val alpha = (255 * scale).toInt()
            findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(Color.argb(alpha, 255, 255, 255))
        } else {
            findViewById<TextView>(R.id.tv_title).text  = mDetail?.data?.title
            findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(resources.getColor(R.color.white))
            findViewById<AppCompatImageView>(R.id.tv_back).setImageResource(R.drawable.back_ch)
            findViewById<ShapedImageView>(R.id.detailShare).setImageResource(R.drawable.paly_share1)
        }
    }

}
