/*
 * Builds a shareable poster screen for a topic. It fills up to six group titles and six content
 * rows from TopicDetailViewModel, shows the topic cover and description, and draws a QR code from
 * share info that comes either in the launching intent or from a fetch by resource id and type.
 * Once the content rows bind, a delayed message draws the poster layout into a bitmap cached in
 * shareBitmap; the share buttons reuse that bitmap or draw a new one, and the gallery button
 * always draws a new one. Share info flows through shareInfoLiveData into the QR and cover
 * LiveData, and a failed fetch shows a retry fragment. After a share is launched, isShareStarted
 * makes the next onStart finish the screen.
 */
package com.ximalaya.kidknowledge.pages.discover.topic.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.umeng.socialize.media.UMImage
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.MediaType
import com.ximalaya.kidknowledge.bean.topic.TopicBaseItem
import com.ximalaya.kidknowledge.bean.topic.TopicContentBook
import com.ximalaya.kidknowledge.bean.topic.TopicContentCourse
import com.ximalaya.kidknowledge.bean.topic.TopicGroup
import com.ximalaya.kidknowledge.bean.topic.TopicHeader
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper
import com.ximalaya.kidknowledge.bean.usertrack.helper.TrackHelper
import com.ximalaya.kidknowledge.pages.HaiBaoActivity
import com.ximalaya.kidknowledge.pages.NetWorkErrorFragment
import com.ximalaya.kidknowledge.pages.discover.topic.viewmodel.TopicDetailViewModel
import com.ximalaya.kidknowledge.utils.DpConverter
import com.ximalaya.kidknowledge.views.LoadingDialogFragment
import com.ximalaya.kidknowledge.widgets.ShapedImageView
import com.ximalaya.kidknowledge.widgets.ToastUtils
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils.formatDuration
import com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService
import com.ximalaya.ting.android.kidknowledge.sharesdk.model.DefaultShareModel
import com.ximalaya.ting.android.kidknowledge.sharesdk.shareserviceimpl.DefaultShareService
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.util.Hashtable
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * 发现-专题
 * 专题海报
 */
class TopicHaiBaoActivity : AppCompatActivity(), View.OnClickListener, NetWorkErrorFragment.ErrorActionListener {
    /**
     * Held only while a loading dialog is shown. hideLoadingDialog clears it, so the next
     * showLoadingDialog call creates a new dialog.
     */
    private var loadingDialogFragment: LoadingDialogFragment? = null
    /**
     * Poster snapshot cached by delayHandler after the content rows bind. While it is null, both
     * share buttons draw a new snapshot through shareToChannel instead of reusing this one.
     */
    private var shareBitmap: Bitmap? = null
    /**
     * Subscription for the current QR render. Each new QR content disposes the previous one before
     * it starts, and onDestroy disposes it as well.
     */
    private var qrDisposable: Disposable? = null
    private var coverDisposable: Disposable? = null
    /**
     * Holds the latest share-info fetch, from either observeViewModel or the retry action, so
     * onDestroy can dispose it.
     */
    private var shareDisposable: Disposable? = null
    /**
     * True while a share is in progress, so a second tap on either share button returns early. The
     * share paths reset it on completion, error, start or cancel.
     */
    private var isSharing: Boolean = false
    /**
     * Once true, the next onStart finishes the activity, so coming back from the share target
     * closes the poster.
     */
    private var isShareStarted: Boolean = false
    /**
     * Read lazily from the intent extras by the getters below. It stays null, and the extra is
     * read again on each call, when the extra is absent or holds the -1 default.
     */
    private var resourceId: Long? = null
    private var resourceType: Int? = null
    /**
     * Only stored by setRecyclerView and returned by getRecyclerView; nothing else in this class
     * reads it.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Reads the id through getExtraId, which maps the -1 default to null, and caches the first
     * non-null result.
     */
    private fun getResourceId(): Long? {
        if (resourceId == null) {
            resourceId = intent.extras?.let { bundle ->
                getExtraId(bundle)
            }
        }
        return resourceId
    }

    /**
     * Uses the same caching as getResourceId. buildShareInfoSingle needs both values to be
     * non-null before it fetches anything.
     */
    private fun getResourceType(): Int? {
        if (resourceType == null) {
            resourceType = intent.extras?.let { getExtraType(it) }
        }
        return resourceType
    }

    /**
     * Share info that start passes in under the SHARE key. When it is present, observeViewModel
     * skips the network fetch and posts it directly.
     */
    private var shareInfo: HaiBaoActivity.HaiBaoInfo? = null
        get() {
            // Caches the first non-null value. When the extra is missing, the getter returns null
            // and reads the bundle again on the next access.
            if (field == null) {
                field = intent.extras?.let { bundle ->
                    return@let bundle.getSerializable("$HAIBAO_ACTIVITY_NAME.SHARE")?.let { it as HaiBaoActivity.HaiBaoInfo }
                }
            }
            return field
        }

    /**
     * Each access asks ViewModelProviders for the activity-scoped instance, so repeated reads
     * return the same TopicDetailViewModel. Any exception is logged and turned into null, and the
     * safe calls in loadTopicData then skip the topic id and all three loads.
     */
    val viewModel: TopicDetailViewModel?
        get() {
            return try {
                ViewModelProviders.of(this).get(TopicDetailViewModel::class.java)
            } catch (e: Exception) {
                Log.e(TopicContentManagerFragment.TAG, Log.getStackTraceString(e))
                null
            }
        }

    fun setRecyclerView(recyclerView: RecyclerView?) {
        this.recyclerView = recyclerView
    }

    fun getRecyclerView(): RecyclerView? {
        return this.recyclerView
    }

    /**
     * Internal channel codes taken by shareToChannel. It maps 1 to the WeChat channel and 2 to the
     * WeChat group channel; any other value yields an error Completable.
     */
    private val shareChannelWeChat: Int = 1

    private val shareChannelGroup: Int = 2

    /**
     * Receives the share info's cover as a Uri from the shareInfoLiveData observer;
     * buildUMImageSingle reads its current value.
     */
    private val coverLiveData: MutableLiveData<Uri> = MutableLiveData()
    /**
     * Carries the link to encode. It is observed in observeViewModel, where a null value clears
     * the QR image instead of rendering one.
     */
    private val qrContentLiveData: MutableLiveData<String> = MutableLiveData()
    /**
     * Main share-info channel. The intent value, the first fetch and the retry all post here, and
     * its observer passes the link and cover on to the two LiveData above.
     */
    private val shareInfoLiveData: MutableLiveData<HaiBaoActivity.HaiBaoInfo> = MutableLiveData()
    /**
     * Start position of each group's title, added per group in the order loadGroups emits them.
     * Nothing here clears it, so another emission appends again.
     */
    val titleIndexes = ArrayList<Int>()

    /**
     * The fixed tag lets findNetworkErrorFragment find the retry fragment that
     * addNetworkErrorFragment added; the loading dialog gets a fixed tag of its own.
     */
    private val NETWORK_ERROR_FRAGMENT_TAG = "$HAIBAO_ACTIVITY_NAME.networkErrorFragmentTag"
    private val LOADING_DIALOG_FRAGMENT_TAG = "$HAIBAO_ACTIVITY_NAME.loadingDialogFragmentTag"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.haibao_topic_layout)
        // Wires the same click handler to the two close views, the two share buttons and the save
        // button. A view missing from the layout comes back null, and the safe call skips it.
        intArrayOf(R.id.quitView, R.id.appCompatTextViewCloseButton, R.id.appCompatTextViewShareToWeChat, R.id.appCompatTextViewShareToMoment, R.id.appCompatTextViewSaveToGallery).map {
            findViewById<View>(it)
        }.map {
            it?.setOnClickListener(this)
        }
        // The dialog is shown first and is hidden by the share-info path in observeViewModel, not
        // by the topic loads that follow.
        showLoadingDialog()
        loadTopicData()
        // The observers are registered after the loads start. Results come back on the main
        // thread, so they still arrive after this call returns.
        observeViewModel()
    }

    @SuppressLint("CheckResult")
    private fun loadTopicData() {
        viewModel?.let {
            // The topic id comes from the same EXTRA_ID_KEY used for resourceId, with 0 as the
            // default when the intent has no id.
            it.topicId = intent?.getLongExtra(EXTRA_ID_KEY, 0)
        }
        // The groups request is subscribed on the io scheduler and delivers on the main thread,
        // where the title views are updated. Errors are only printed, so all titles stay as laid
        // out.
        viewModel?.loadGroups()?.observeOn(AndroidSchedulers.mainThread())?.run {
            subscribeOn(Schedulers.io()).subscribe(Consumer<List<TopicGroup>> {
                // 标题位置从 1 开始，按每组的内容数累加
                var titleIndex = 1
                it?.forEach {
                    titleIndexes.add(titleIndex)
                    // Only a group whose start position falls in 1..6 gets a title, written to the
                    // slot with that number. Example: groups with 2, 3 and 4 items start at 1, 3
                    // and 6, so titles 1, 3 and 6 are shown; a fourth group would start at 10 and
                    // get no title.
                    when(titleIndex){
                        in (1..6) ->run {
                            var index = titleIndex
                            when(index) {
                                1 -> run {
                                    findViewById<AppCompatTextView>(R.id.topic_title1).visibility = View.VISIBLE
                                    findViewById<AppCompatTextView>(R.id.topic_title1).text=it.name
                                }
                                2 -> run {
                                    findViewById<AppCompatTextView>(R.id.topic_title2).visibility = View.VISIBLE
                                    findViewById<AppCompatTextView>(R.id.topic_title2).text=it.name
                                }
                                3 -> run {
                                    findViewById<AppCompatTextView>(R.id.topic_title3).visibility = View.VISIBLE
                                    findViewById<AppCompatTextView>(R.id.topic_title3).text=it.name
                                }
                                4 -> run {
                                    findViewById<AppCompatTextView>(R.id.topic_title4).visibility = View.VISIBLE
                                    findViewById<AppCompatTextView>(R.id.topic_title4).text=it.name}
                                5 -> run {
                                    findViewById<AppCompatTextView>(R.id.topic_title5).visibility = View.VISIBLE
                                    findViewById<AppCompatTextView>(R.id.topic_title5).text=it.name
                                }
                                6 -> run{
                                    findViewById<AppCompatTextView>(R.id.topic_title6).visibility = View.VISIBLE
                                    findViewById<AppCompatTextView>(R.id.topic_title6).text=it.name

                                }
                            }


                        }

                    }
                    // Moves forward by this group's item count, so the next group's start position
                    // comes right after this group's last item.
                    titleIndex += it.sourceCount

                }

            }, Consumer<Throwable> { it.printStackTrace() })
        }
        // Both streams are created here and subscribed below. Composing them with the lifecycle
        // provider ties them to this activity, so results stop arriving once it ends.
        val topicHeader = viewModel?.loadTopicHeader()
        val topicList = viewModel?.loadTopicList(true)
        topicHeader?.compose(AndroidLifecycle.createLifecycleProvider(this).bindToLifecycle<TopicHeader>())
                ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(Consumer<TopicHeader> {
                    // Cover and description come from the topic header. On error the throwable is
                    // only printed, and these two views keep their layout defaults.
                    Glide.with(this).load(it.coverUrl).into(findViewById<AppCompatImageView>(R.id.appCompatImageViewCover))
                    findViewById<AppCompatTextView>(R.id.appCompatTextViewDescription).text = it.description
                }, Consumer<Throwable> { it.printStackTrace() })
        topicList?.compose(AndroidLifecycle.createLifecycleProvider(this).bindToLifecycle<List<TopicBaseItem>>())
                ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(Consumer<List<TopicBaseItem>> {
            // The list is delivered on the main thread, so bindItems and every row binder it calls
            // touch views from there.
            bindItems(it)
        }, Consumer<Throwable> { it.printStackTrace() })
    }

    /**
     * Fills one row per item, in list order, up to six rows. An empty list binds nothing and
     * schedules no snapshot, so shareBitmap stays null.
     */
    fun bindItems(topicContentData: List<TopicBaseItem>) {
        if (topicContentData.isNotEmpty()) {
            // Sizes 1 to 5 bind exactly that many rows; the else branch covers six or more and
            // binds only the first six. Example: 8 items fill rows 1 to 6, and items 7 and 8 are
            // ignored.
            when (topicContentData.size) {
                1 -> run {
                    bindFirstItem(topicContentData[0])
                }
                2 -> run {
                    bindFirstItem(topicContentData[0])
                    bindSecondItem(topicContentData[1])
                }
                3 -> run {
                    bindFirstItem(topicContentData[0])
                    bindSecondItem(topicContentData[1])
                    bindThirdItem(topicContentData[2])
                }

                4 -> run {
                    bindFirstItem(topicContentData[0])
                    bindSecondItem(topicContentData[1])
                    bindThirdItem(topicContentData[2])
                    bindFourthItem(topicContentData[3])
                }
                5 -> run {
                    bindFirstItem(topicContentData[0])
                    bindSecondItem(topicContentData[1])
                    bindThirdItem(topicContentData[2])
                    bindFourthItem(topicContentData[3])
                    bindFifthItem(topicContentData[4])
                }
                else -> run {
                    bindFirstItem(topicContentData[0])
                    bindSecondItem(topicContentData[1])
                    bindThirdItem(topicContentData[2])
                    bindFourthItem(topicContentData[3])
                    bindFifthItem(topicContentData[4])
                    bindSixthItem(topicContentData[5])
                }
            }

            // Message 1 is handled 600 ms later by delayHandler, which draws the poster and caches
            // it in shareBitmap. Images still loading at that moment are missing from the cached
            // bitmap.
            delayHandler.sendEmptyMessageDelayed(1, 600)
        }
    }

    /**
     * Each read of this property builds a new Handler on the calling thread's looper, which is the
     * main thread when read from bindItems. Its handleMessage takes a snapshot whatever the
     * message's what value is.
     */
    val delayHandler: Handler
        get() = object : Handler() {
            override fun handleMessage(msg: Message?) {
                // snapShotHaibao already subscribes on the main thread, so drawing stays there.
                // Errors such as a zero-sized layout are only printed and leave shareBitmap
                // unchanged.
                snapShotHaibao().subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer<Bitmap> {
                            shareBitmap = it
                        }, Consumer<Throwable> { it.printStackTrace() })
            }
        }

    /**
     * Sizes the cover view by content kind. A course with bizType 1 gets a 72 by 72 dp square
     * showing coverUrl, any other course gets 72 by 97 dp showing rectCover, and every non-course
     * item gets 72 by 97 dp showing coverUrl.
     */
    fun loadCover(imageView: ImageView, topicContent: TopicBaseItem) {
        Glide.with(this).load(topicContent.coverUrl).into(imageView)
        if (topicContent is TopicContentCourse) {
            if (topicContent.bizType == 1) {
                val layoutParams = imageView.layoutParams
                layoutParams.width = DpConverter.dpToPxRounded(this, 72)
                // The height is copied from the width just set, which keeps the bizType 1 cover
                // square at whatever pixel size 72 dp rounds to.
                layoutParams.height = layoutParams.width
                imageView.layoutParams = layoutParams
            } else {
                // This second load targets the same view, so Glide replaces the coverUrl request
                // made above with rectCover.
                Glide.with(this).load(topicContent.rectCover).into(imageView)
                val layoutParams = imageView.layoutParams
                layoutParams.height = DpConverter.dpToPxRounded(this, 97)
                layoutParams.width = DpConverter.dpToPxRounded(this, 72)
                imageView.layoutParams = layoutParams
            }
        } else {
            val layoutParams = imageView.layoutParams
            layoutParams.height = DpConverter.dpToPxRounded(this, 97)
            layoutParams.width = DpConverter.dpToPxRounded(this, 72)
            imageView.layoutParams = layoutParams
        }

    }

    /**
     * Binds row 1. Course items show the lecturer line, episode count, media type icon and
     * progress; book items show the reading line, duration and progress. Other TopicBaseItem kinds
     * get only cover, title and description. Unlike rows 2 to 6, this method leaves the row's
     * container visibility unchanged.
     */
    fun bindFirstItem(topicContentData: TopicBaseItem) {
        loadCover(findViewById(R.id.appCompatImageViewCover1), topicContentData)
        findViewById<AppCompatTextView>(R.id.appCompatTextViewTitle1).text = topicContentData.name
        findViewById<AppCompatTextView>(R.id.appCompatTextViewDescription1).text = topicContentData.description
        if (topicContentData is TopicContentCourse) {
            with(topicContentData){
                // Lecturer line rules: an empty lecturer shows only the intro, an empty intro
                // shows only the lecturer, and otherwise both are joined by " | ". Example:
                // lecturer "A" and intro "B" give "A | B".
                if (lecturer == ""){
                    findViewById<AppCompatTextView>(R.id.appCompatTextViewLecturer1).text = "$lecturerIntro"
                }else if (lecturerIntro == ""){
                    findViewById<AppCompatTextView>(R.id.appCompatTextViewLecturer1).text = "$lecturer"
                }else{
                    findViewById<AppCompatTextView>(R.id.appCompatTextViewLecturer1).text = "$lecturer | $lecturerIntro"
                }
                // The episode count label wraps totalCount in the template, so 12 prints the count
                // label with 12 inside it.
                findViewById<AppCompatTextView>(R.id.appCompatTextViewTotalCount1).text = "共${totalCount}集"
                // The media type icon is a drawable resource from
                // MediaType.getMediaTypeDrawableRes, loaded through Glide like the covers.
                Glide.with(this@TopicHaiBaoActivity).load(MediaType.getMediaTypeDrawableRes(mediaType)).into(findViewById<ShapedImageView>(R.id.imageViewCourseType1))
                // Progress is shown only when isSubscribe is exactly true. Both false and null
                // hide the label with INVISIBLE, which keeps its space in the layout.
                if (isSubscribe == true) {
                    findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress1).visibility = View.VISIBLE
                    //percent 进度
                    val percent = progress.toInt()
                    // toInt drops any fraction, so 0.9 counts as not started and 99.9 as 99
                    // percent. Values below 0 or above 100 match no branch and leave the label's
                    // earlier text.
                    when {
                        // "%%" prints a literal percent sign, so a percent of 42 renders as the
                        // studied label followed by "42%".
                        1 <= percent && percent <= 99 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress1).text = String.format(Locale.getDefault(), "已学习 %d%%", percent)
                        percent == 0 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress1).text = "未学习"
                        percent == 100 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress1).text = "已学完"
                    }
                }else{
                    findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress1).visibility = View.INVISIBLE
                }
            }
        } else if (topicContentData is TopicContentBook) {

            // Book rows share the single timeCourse container; binding any book item makes it
            // visible.
            findViewById<LinearLayout>(R.id.timeCourse).visibility = View.VISIBLE
            with(topicContentData){
                // Book rows show the lecturer followed by the reading suffix; the empty-string
                // rules used for courses do not apply here.
                findViewById<AppCompatTextView>(R.id.appCompatTextViewLecturer1).text = "$lecturer 领读"
                // duration is formatted as a count of seconds. Row 1 writes to
                // appCompatTextViewDuration, while the other rows use views with a numbered
                // suffix.
                findViewById<AppCompatTextView>(R.id.appCompatTextViewDuration).text = "时长 ${formatDuration(duration, TimeUnit.SECONDS)}"
                if (isSubscribe == true) {
                    findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress1).visibility = View.VISIBLE
                    val percent = progress.toInt()
                    when {
                        1 <= percent && percent <= 99 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress1).text = String.format(Locale.getDefault(), "已学习 %d%%", percent)
                        percent == 0 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress1).text = "未学习"
                        percent == 100 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress1).text = "已学完"
                    }
                }else{
                    findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress1).visibility = View.INVISIBLE
                }
            }

        }
    }

    /**
     * Binds row 2 the same way bindFirstItem binds row 1, using the row-2 view ids. It first makes
     * the itemView2 container visible.
     */
    fun bindSecondItem(topicContentData: TopicBaseItem) {
        findViewById<ConstraintLayout>(R.id.itemView2).visibility = View.VISIBLE
        loadCover(findViewById(R.id.appCompatImageViewCover2), topicContentData)
        findViewById<AppCompatTextView>(R.id.appCompatTextViewTitle2).text = topicContentData.name
        findViewById<AppCompatTextView>(R.id.appCompatTextViewDescription2).text = topicContentData.description
        if (topicContentData is TopicContentCourse) {
            with(topicContentData){
                // Same lecturer rules as row 1: an empty lecturer or an empty intro leaves only
                // the other, and otherwise both are shown with " | " between them.
                if (lecturer == ""){
                    findViewById<AppCompatTextView>(R.id.appCompatTextViewLecturer2).text = "$lecturerIntro"
                }else if (lecturerIntro == ""){
                    findViewById<AppCompatTextView>(R.id.appCompatTextViewLecturer2).text = "$lecturer"
                }else{
                    findViewById<AppCompatTextView>(R.id.appCompatTextViewLecturer2).text = "$lecturer | $lecturerIntro"
                }
                findViewById<AppCompatTextView>(R.id.appCompatTextViewTotalCount2).text = "共${totalCount}集"
                Glide.with(this@TopicHaiBaoActivity).load(MediaType.getMediaTypeDrawableRes(mediaType)).into(findViewById<ShapedImageView>(R.id.imageViewCourseType2))
                // Only isSubscribe == true reveals the row-2 progress label; any other value makes
                // it INVISIBLE.
                if (isSubscribe == true) {
                    findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress2).visibility = View.VISIBLE
                    // Same truncation and 0 / 1..99 / 100 mapping as row 1; out-of-range values
                    // leave the label unchanged.
                    val percent = progress.toInt()
                    when {
                        1 <= percent && percent <= 99 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress2).text = String.format(Locale.getDefault(), "已学习 %d%%", percent)
                        percent == 0 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress2).text = "未学习"
                        percent == 100 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress2).text = "已学完"
                    }
                }else{
                    findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress2).visibility = View.INVISIBLE
                }
            }

        } else if (topicContentData is TopicContentBook) {

            // timeCourse is one view shared by every row, not a view for row 2, so a book in any
            // row shows it.
            findViewById<LinearLayout>(R.id.timeCourse).visibility = View.VISIBLE
            with(topicContentData){
                findViewById<AppCompatTextView>(R.id.appCompatTextViewLecturer2).text = "$lecturer 领读"
                // Duration is formatted from seconds into the row-2 duration view.
                findViewById<AppCompatTextView>(R.id.appCompatTextViewDuration2).text = "时长 ${formatDuration(duration, TimeUnit.SECONDS)}"
                if (isSubscribe == true) {
                    findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress2).visibility = View.VISIBLE
                    val percent = progress.toInt()
                    when {
                        1 <= percent && percent <= 99 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress2).text = String.format(Locale.getDefault(), "已学习 %d%%", percent)
                        percent == 0 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress2).text = "未学习"
                        percent == 100 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress2).text = "已学完"
                    }
                }else{
                    findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress2).visibility = View.INVISIBLE
                }
            }

        }
    }

    /**
     * Binds row 3 with the same rules as row 1, after making the itemView3 container visible.
     */
    fun bindThirdItem(topicContentData: TopicBaseItem) {

        findViewById<ConstraintLayout>(R.id.itemView3).visibility = View.VISIBLE
        loadCover(findViewById(R.id.appCompatImageViewCover3), topicContentData)
        findViewById<AppCompatTextView>(R.id.appCompatTextViewTitle3).text = topicContentData.name
        findViewById<AppCompatTextView>(R.id.appCompatTextViewDescription3).text = topicContentData.description
        if (topicContentData is TopicContentCourse) {
            with(topicContentData){
                if (lecturer == ""){
                    findViewById<AppCompatTextView>(R.id.appCompatTextViewLecturer3).text = "$lecturerIntro"
                }else if (lecturerIntro == ""){
                    findViewById<AppCompatTextView>(R.id.appCompatTextViewLecturer3).text = "$lecturer"
                }else{
                    findViewById<AppCompatTextView>(R.id.appCompatTextViewLecturer3).text = "$lecturer | $lecturerIntro"
                }
                // Episode count for row 3, built from totalCount.
                findViewById<AppCompatTextView>(R.id.appCompatTextViewTotalCount3).text = "共${totalCount}集"
                Glide.with(this@TopicHaiBaoActivity).load(MediaType.getMediaTypeDrawableRes(mediaType)).into(findViewById<ShapedImageView>(R.id.imageViewCourseType3))
                if (isSubscribe == true) {
                    findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress3).visibility = View.VISIBLE
                    // Same progress mapping: 0 is not started, 1 to 99 shows the percentage, 100
                    // is finished, anything else leaves the text.
                    val percent = progress.toInt()
                    when {
                        1 <= percent && percent <= 99 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress3).text = String.format(Locale.getDefault(), "已学习 %d%%", percent)
                        percent == 0 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress3).text = "未学习"
                        percent == 100 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress3).text = "已学完"
                    }
                }else{
                    findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress3).visibility = View.INVISIBLE
                }
            }

        } else if (topicContentData is TopicContentBook) {

            // Shows the shared timeCourse container again, as every book row does.
            findViewById<LinearLayout>(R.id.timeCourse).visibility = View.VISIBLE
            with(topicContentData){
                findViewById<AppCompatTextView>(R.id.appCompatTextViewLecturer3).text = "$lecturer 领读"
                findViewById<AppCompatTextView>(R.id.appCompatTextViewDuration3).text = "时长 ${formatDuration(duration, TimeUnit.SECONDS)}"
                if (isSubscribe == true) {
                    findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress3).visibility = View.VISIBLE
                    val percent = progress.toInt()
                    when {
                        1 <= percent && percent <= 99 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress3).text = String.format(Locale.getDefault(), "已学习 %d%%", percent)
                        percent == 0 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress3).text = "未学习"
                        percent == 100 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress3).text = "已学完"
                    }
                }else{
                    findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress3).visibility = View.INVISIBLE
                }
            }

        }
    }

    /**
     * Binds row 4 with the same rules as row 1, after making the itemView4 container visible.
     */
    fun bindFourthItem(topicContentData: TopicBaseItem) {
        findViewById<ConstraintLayout>(R.id.itemView4).visibility = View.VISIBLE
        loadCover(findViewById(R.id.appCompatImageViewCover4), topicContentData)
        findViewById<AppCompatTextView>(R.id.appCompatTextViewTitle4).text = topicContentData.name
        findViewById<AppCompatTextView>(R.id.appCompatTextViewDescription4).text = topicContentData.description
        if (topicContentData is TopicContentCourse) {
            with(topicContentData){
                // The lecturer line follows the same three cases as the other course rows.
                if (lecturer == ""){
                    findViewById<AppCompatTextView>(R.id.appCompatTextViewLecturer4).text = "$lecturerIntro"
                }else if (lecturerIntro == ""){
                    findViewById<AppCompatTextView>(R.id.appCompatTextViewLecturer4).text = "$lecturer"
                }else{
                    findViewById<AppCompatTextView>(R.id.appCompatTextViewLecturer4).text = "$lecturer | $lecturerIntro"
                }
                findViewById<AppCompatTextView>(R.id.appCompatTextViewTotalCount4).text = "共${totalCount}集"
                Glide.with(this@TopicHaiBaoActivity).load(MediaType.getMediaTypeDrawableRes(mediaType)).into(findViewById<ShapedImageView>(R.id.imageViewCourseType4))
                if (isSubscribe == true) {
                    findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress4).visibility = View.VISIBLE
                    // Same truncated percent mapping as the other rows.
                    val percent = progress.toInt()
                    when {
                        1 <= percent && percent <= 99 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress4).text = String.format(Locale.getDefault(), "已学习 %d%%", percent)
                        percent == 0 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress4).text = "未学习"
                        percent == 100 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress4).text = "已学完"
                    }
                }else{
                    findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress4).visibility = View.INVISIBLE
                }
            }

        } else if (topicContentData is TopicContentBook) {

            // Shows the shared timeCourse container for a book in row 4.
            findViewById<LinearLayout>(R.id.timeCourse).visibility = View.VISIBLE
            with(topicContentData){
                findViewById<AppCompatTextView>(R.id.appCompatTextViewLecturer4).text = "$lecturer 领读"
                findViewById<AppCompatTextView>(R.id.appCompatTextViewDuration4).text = "时长 ${formatDuration(duration, TimeUnit.SECONDS)}"
                if (isSubscribe == true) {
                    findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress4).visibility = View.VISIBLE
                    val percent = progress.toInt()
                    when {
                        1 <= percent && percent <= 99 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress4).text = String.format(Locale.getDefault(), "已学习 %d%%", percent)
                        percent == 0 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress4).text = "未学习"
                        percent == 100 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress4).text = "已学完"
                    }
                }else{
                    findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress4).visibility = View.INVISIBLE
                }
            }

        }
    }

    /**
     * Binds row 5 with the same rules as row 1, after making the itemView5 container visible.
     */
    fun bindFifthItem(topicContentData: TopicBaseItem) {
        findViewById<ConstraintLayout>(R.id.itemView5).visibility = View.VISIBLE
        loadCover(findViewById(R.id.appCompatImageViewCover5), topicContentData)
        findViewById<AppCompatTextView>(R.id.appCompatTextViewTitle5).text = topicContentData.name
        findViewById<AppCompatTextView>(R.id.appCompatTextViewDescription5).text = topicContentData.description
        if (topicContentData is TopicContentCourse) {
            with(topicContentData){
                if (lecturer == ""){
                    findViewById<AppCompatTextView>(R.id.appCompatTextViewLecturer5).text = "$lecturerIntro"
                }else if (lecturerIntro == ""){
                    findViewById<AppCompatTextView>(R.id.appCompatTextViewLecturer5).text = "$lecturer"
                }else{
                    findViewById<AppCompatTextView>(R.id.appCompatTextViewLecturer5).text = "$lecturer | $lecturerIntro"
                }
                findViewById<AppCompatTextView>(R.id.appCompatTextViewTotalCount5).text = "共${totalCount}集"
                // Media type icon for row 5, loaded through Glide with this activity as the
                // lifecycle owner.
                Glide.with(this@TopicHaiBaoActivity).load(MediaType.getMediaTypeDrawableRes(mediaType)).into(findViewById<ShapedImageView>(R.id.imageViewCourseType5))
                if (isSubscribe == true) {
                    findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress5).visibility = View.VISIBLE
                    // Same truncated percent mapping as the other rows.
                    val percent = progress.toInt()
                    when {
                        1 <= percent && percent <= 99 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress5).text = String.format(Locale.getDefault(), "已学习 %d%%", percent)
                        percent == 0 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress5).text = "未学习"
                        percent == 100 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress5).text = "已学完"
                    }
                }else{
                    findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress5).visibility = View.INVISIBLE
                }
            }

        } else if (topicContentData is TopicContentBook) {

            // Shows the shared timeCourse container for a book in row 5.
            findViewById<LinearLayout>(R.id.timeCourse).visibility = View.VISIBLE
            with(topicContentData){
                findViewById<AppCompatTextView>(R.id.appCompatTextViewLecturer5).text = "$lecturer 领读"
                findViewById<AppCompatTextView>(R.id.appCompatTextViewDuration5).text = "时长 ${formatDuration(duration, TimeUnit.SECONDS)}"
                if (isSubscribe == true) {
                    findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress5).visibility = View.VISIBLE
                    val percent = progress.toInt()
                    when {
                        1 <= percent && percent <= 99 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress5).text = String.format(Locale.getDefault(), "已学习 %d%%", percent)
                        percent == 0 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress5).text = "未学习"
                        percent == 100 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress5).text = "已学完"
                    }
                }else{
                    findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress5).visibility = View.INVISIBLE
                }
            }

        }
    }

    /**
     * Binds row 6, the last row bindItems fills, with the same rules as row 1, after making the
     * itemView6 container visible.
     */
    fun bindSixthItem(topicContentData: TopicBaseItem) {
        findViewById<ConstraintLayout>(R.id.itemView6).visibility = View.VISIBLE
        loadCover(findViewById(R.id.appCompatImageViewCover6), topicContentData)
        findViewById<AppCompatTextView>(R.id.appCompatTextViewTitle6).text = topicContentData.name
        findViewById<AppCompatTextView>(R.id.appCompatTextViewDescription6).text = topicContentData.description
        if (topicContentData is TopicContentCourse) {
            with(topicContentData){
                if (lecturer == ""){
                    findViewById<AppCompatTextView>(R.id.appCompatTextViewLecturer6).text = "$lecturerIntro"
                }else if (lecturerIntro == ""){
                    findViewById<AppCompatTextView>(R.id.appCompatTextViewLecturer6).text = "$lecturer"
                }else{
                    findViewById<AppCompatTextView>(R.id.appCompatTextViewLecturer6).text = "$lecturer | $lecturerIntro"
                }
                findViewById<AppCompatTextView>(R.id.appCompatTextViewTotalCount6).text = "共${totalCount}集"
                Glide.with(this@TopicHaiBaoActivity).load(MediaType.getMediaTypeDrawableRes(mediaType)).into(findViewById<ShapedImageView>(R.id.imageViewCourseType6))
                if (isSubscribe == true) {
                    findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress6).visibility = View.VISIBLE
                    // Same truncated percent mapping as the other rows.
                    val percent = progress.toInt()
                    when {
                        1 <= percent && percent <= 99 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress6).text = String.format(Locale.getDefault(), "已学习 %d%%", percent)
                        percent == 0 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress6).text = "未学习"
                        percent == 100 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress6).text = "已学完"
                    }
                }else{
                    findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress6).visibility = View.INVISIBLE
                }
            }

        } else if (topicContentData is TopicContentBook) {

            // Shows the shared timeCourse container for a book in row 6.
            findViewById<LinearLayout>(R.id.timeCourse).visibility = View.VISIBLE
            with(topicContentData){
                findViewById<AppCompatTextView>(R.id.appCompatTextViewLecturer6).text = "$lecturer 领读"
                findViewById<AppCompatTextView>(R.id.appCompatTextViewDuration6).text = "时长 ${formatDuration(duration, TimeUnit.SECONDS)}"
                if (isSubscribe == true) {
                    findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress6).visibility = View.VISIBLE
                    val percent = progress.toInt()
                    when {
                        1 <= percent && percent <= 99 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress6).text = String.format(Locale.getDefault(), "已学习 %d%%", percent)
                        percent == 0 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress6).text = "未学习"
                        percent == 100 -> findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress6).text = "已学完"
                    }
                }else{
                    findViewById<AppCompatTextView>(R.id.appCompatImageViewProgress6).visibility = View.INVISIBLE

                }
            }

        }
    }

    /**
     * Retry action from the network error fragment. It fetches the share info again, and only on
     * success removes the fragment and posts the info, which starts the QR render. On failure the
     * fragment stays for another try.
     */
    override fun onActionClicked(fragment: NetWorkErrorFragment) {
        this@TopicHaiBaoActivity.showLoadingDialog()
        // Reassigning shareDisposable lets onDestroy dispose this retry.
        shareDisposable = buildShareInfoSingle().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(Consumer {
                    hideLoadingDialog()
                    removeNetworkErrorFragment()
                    // Posting through shareInfoLiveData reuses the observer chain from
                    // observeViewModel, so the QR and cover update exactly as on a first load.
                    shareInfoLiveData.postValue(it)
                }, Consumer {
                    hideLoadingDialog()
                    it.printStackTrace()
                })

    }


    /**
     * Looks the fragment up by tag. It returns null when no fragment has that tag or when the
     * tagged fragment is not a NetWorkErrorFragment.
     */
    private fun findNetworkErrorFragment(): NetWorkErrorFragment? {
        return supportFragmentManager.findFragmentByTag(NETWORK_ERROR_FRAGMENT_TAG) as? NetWorkErrorFragment
    }

    /**
     * commitAllowingStateLoss lets the add run even after state has been saved; the change may
     * then be lost if the activity is restored.
     */
    private fun addNetworkErrorFragment() {
        supportFragmentManager.beginTransaction()
                .add(R.id.constraintLayoutChildContent, NetWorkErrorFragment.newInstance(), NETWORK_ERROR_FRAGMENT_TAG)
                .commitAllowingStateLoss()
    }

    /**
     * Does nothing when no error fragment is attached.
     */
    private fun removeNetworkErrorFragment() {
        findNetworkErrorFragment()?.let {
            supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the QR, cover and share subscriptions; null entries are skipped by the safe
        // call.
        listOf(qrDisposable, coverDisposable, shareDisposable).map { it?.dispose() }
    }

    /**
     * Returns an error Single right away when either extra is missing, so subscribers take their
     * error path. The first fetch then shows the retry fragment.
     */
    private fun buildShareInfoSingle(): Single<HaiBaoActivity.HaiBaoInfo> {
        return if (this.getResourceId() != null && this.getResourceType() != null) {
            // The getters cache their values, so the repeated calls return the same non-null id
            // and type checked on the line above.
            HaiBaoActivity.HaiBaoInfo.fetchShareInfo(this.getResourceId()!!, this.getResourceType()!!)
        } else {
            Single.error(NullPointerException("ResourceID or ResourceType is null."))
        }
    }

    /**
     * Both observers are registered before any share info is posted. The chain is intent info or
     * fetch, then shareInfoLiveData, then the QR and cover LiveData.
     */
    private fun observeViewModel() {
        qrContentLiveData.observe(this, Observer<String> { qrContent: String? ->
            qrDisposable?.dispose()
            if (qrContent == null) {
                // Null content clears the QR view and starts no render.
                findViewById<ImageView>(R.id.appCompatImageViewQRCode).setImageDrawable(null)
                return@Observer
            }
            // Encoding runs on the computation scheduler and the bitmap is set on the main thread.
            // On failure the QR view is cleared.
            qrDisposable = generateQrBitmap(qrContent).subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { bitmap -> findViewById<ImageView>(R.id.appCompatImageViewQRCode).setImageBitmap(bitmap) }, Consumer { error ->
                        findViewById<ImageView>(R.id.appCompatImageViewQRCode).setImageDrawable(null)
                        error.printStackTrace()
                    })
        })

        shareInfoLiveData.observe(this, Observer<HaiBaoActivity.HaiBaoInfo> {
            it?.let { info ->
                qrContentLiveData.postValue(info.link)
                coverLiveData.postValue(Uri.parse(info.cover))
            }
        })

        // With no share info in the intent, it is fetched. Success hides the loading dialog and
        // posts the info; failure hides the dialog and adds the retry fragment.
        if (this.shareInfo == null) {
            shareDisposable = buildShareInfoSingle().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(Consumer {
                        hideLoadingDialog()
                        shareInfoLiveData.postValue(it)
                    }, Consumer {
                        hideLoadingDialog()
                        this.addNetworkErrorFragment()
                        it?.printStackTrace()
                    })
        } else {
            // With share info from the intent, the dialog stays up for 600 ms before it hides,
            // while the info is posted at once.
            Handler().postDelayed({ hideLoadingDialog() }, 600)
            shareInfoLiveData.postValue(this.shareInfo)
        }
    }


    /**
     * Creates and shows a dialog only when none is held. If one is already held, nothing happens,
     * whether or not it is visible.
     */
    private fun showLoadingDialog() {
        val loadingDialogFragment = this.loadingDialogFragment
        if (loadingDialogFragment == null) {
            this.loadingDialogFragment = LoadingDialogFragment()
            this.loadingDialogFragment?.show(supportFragmentManager, LOADING_DIALOG_FRAGMENT_TAG)
        } else if (loadingDialogFragment.isVisible) {
        }
    }

    /**
     * Dismissing with state loss allowed also works after state has been saved. With no dialog
     * held, this only sets the field to null again.
     */
    private fun hideLoadingDialog() {
        loadingDialogFragment?.dismissAllowingStateLoss()
        loadingDialogFragment = null
    }

    @SuppressLint("SimpleDateFormat")
    override fun onClick(v: View?) {
        when (v?.id) {
            // Both close views just finish the activity.
            R.id.quitView, R.id.appCompatTextViewCloseButton ->
                finish()
            R.id.appCompatTextViewShareToWeChat -> {
                // Ignores taps while a share is in progress, so one tap makes at most one share
                // call.
                if (isSharing) {
                    return
                }
                isSharing = true
                // The tracking event is recorded before the bitmap check, so it is logged once per
                // accepted tap, whichever path runs.
                SimpleTrackHelper.getInstance().recordShareFromWeChat(TrackHelper.ShareFromParam.FromPicture)
                // With no cached snapshot, shareToChannel draws one and hands it to the share
                // service without a listener. Its completion only means the share call returned,
                // and it sets isShareStarted.
                if (shareBitmap == null) {
                    showLoadingDialog()
                    shareToChannel(shareChannelWeChat)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Action {
                                hideLoadingDialog()
                                isSharing = false
                                isShareStarted = true
                            }, Consumer {
                                hideLoadingDialog()
                                isSharing = false
                                it?.printStackTrace()
                            })
                } else {
                    showLoadingDialog()
                    // With a cached snapshot, the image is shared as type "img" with an empty
                    // title. Every listener callback hides the dialog and clears isSharing, and
                    // only success shows a toast with the service's message.
                    val shareModel = DefaultShareModel()
                    shareModel
                            .setTitle("")
                            .setImage(shareBitmap)
                            .setShareType("img")

                    DefaultShareService.create(this).share(shareModel, ShareService.ShareChannel.CHANNEL_WEIXIN, object : ShareService.ShareListener {
                        override fun onSuccess(platformCode: Int, msg: String?) {
                            hideLoadingDialog()
                            isSharing = false
                            Toast.makeText(this@TopicHaiBaoActivity, msg, Toast.LENGTH_SHORT).show()
                        }

                        override fun onStart(platformType: String?) {
                            hideLoadingDialog()
                            isSharing = false
                        }

                        override fun onError(platformCode: Int, msg: String?) {
                            hideLoadingDialog()
                            isSharing = false
                        }

                        override fun onCancel(platformType: String?) {
                            hideLoadingDialog()
                            isSharing = false
                        }

                    })
                    // Set right after the share call, before any listener callback, so the next
                    // onStart finishes the activity.
                    isShareStarted = true
                }
            }
            // Same flow as the WeChat button, but it uses the group channel and records the moment
            // tracking event.
            R.id.appCompatTextViewShareToMoment -> {
                if (isSharing) {
                    return
                }
                isSharing = true
                SimpleTrackHelper.getInstance().recordShareFromWeChatMoment(TrackHelper.ShareFromParam.FromPicture)
                // Without a cached snapshot, this path draws a new one and shares through
                // shareChannelGroup.
                if (shareBitmap == null) {
                    showLoadingDialog()
                    shareToChannel(shareChannelGroup)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Action {
                                hideLoadingDialog()
                                isSharing = false
                                isShareStarted = true
                            }, Consumer {
                                hideLoadingDialog()
                                isSharing = false
                                it?.printStackTrace()
                            })
                } else {
                    showLoadingDialog()
                    val shareModel = DefaultShareModel()
                    shareModel
                            .setTitle("")
                            .setImage(shareBitmap)
                            .setShareType("img")

                    // The cached bitmap goes to the WeChat group channel with the same listener
                    // handling as the WeChat branch.
                    DefaultShareService.create(this)
                            .share(shareModel, ShareService.ShareChannel.CHANNEL_WEIXIN_GROUP, object : ShareService.ShareListener {
                                override fun onSuccess(platformCode: Int, msg: String?) {
                                    hideLoadingDialog()
                                    isSharing = false
                                    Toast.makeText(this@TopicHaiBaoActivity, msg, Toast.LENGTH_SHORT).show()
                                }

                                override fun onStart(platformType: String?) {
                                    hideLoadingDialog()
                                    isSharing = false
                                }

                                override fun onError(platformCode: Int, msg: String?) {
                                    hideLoadingDialog()
                                    isSharing = false
                                }

                                override fun onCancel(platformType: String?) {
                                    hideLoadingDialog()
                                    isSharing = false
                                }

                            })
                    // Like the WeChat branch, this is set before any callback, so returning to the
                    // screen closes it.
                    isShareStarted = true
                }

            }
            R.id.appCompatTextViewSaveToGallery -> {
                // Saving has no isSharing guard, so each tap draws and inserts its own copy.
                saveImageToGallery()
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun saveImageToGallery() {
        // Drawing runs on the main thread and inserting on the computation scheduler. The toasts
        // run on the main thread.
        buildSaveCompletable().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action {
                    // The success toast is centered on screen; the error branch prints the
                    // throwable and shows a centered failure toast.
                    val toast = Toast.makeText(this@TopicHaiBaoActivity, "保存成功", Toast.LENGTH_LONG)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()

                }, Consumer {
                    it?.printStackTrace()
                    val toast = Toast.makeText(this@TopicHaiBaoActivity, "保存失败", Toast.LENGTH_LONG)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()

                })
    }

    /**
     * Wraps a new poster snapshot in a UMImage whose thumbnail is a second UMImage of the same
     * bitmap, compressed as PNG with the quality style.
     */
    private fun buildUMImageSingle(): Single<UMImage> {
        return snapShotHaibao().map {
            val umImage = UMImage(this, it)
            coverLiveData.value?.toString()?.let { cover ->
                UMImage(this@TopicHaiBaoActivity, cover)
            }
            umImage.setThumb(UMImage(this@TopicHaiBaoActivity, it))
            umImage.compressFormat = Bitmap.CompressFormat.PNG
            umImage.compressStyle = UMImage.CompressStyle.QUALITY
            umImage
        }
    }

    /**
     * Encodes content as a 60 by 60 pixel QR bitmap with medium error correction, UTF-8 text and
     * no quiet-zone margin. The size is fixed in pixels.
     */
    private fun generateQrBitmap(content: String): Single<Bitmap> {
        return Single.fromCallable {
            val hintMap = Hashtable<EncodeHintType, Any>().apply {
                put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M)
                put(EncodeHintType.CHARACTER_SET, "utf-8")
                put(EncodeHintType.MARGIN, 0)
            }
            val density = resources.displayMetrics.density
            val qrSize = 60
            // Encoding can throw a WriterException; fromCallable turns it into an error, which the
            // QR observer handles by clearing the image.
            val bitMatrix = MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, qrSize, qrSize, hintMap)
            val pixels = IntArray(qrSize * qrSize)
            // Row-major fill: pixel (x, y) goes to index y * 60 + x, so (5, 2) lands at 125. Set
            // modules become black and unset ones white.
            for (y in 0 until qrSize) {
                for (x in 0 until qrSize) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * qrSize + x] = Color.BLACK
                    } else {
                        pixels[y * qrSize + x] = Color.WHITE
                    }
                }
            }
            Bitmap.createBitmap(qrSize, qrSize, Bitmap.Config.ARGB_8888).apply {
                // A stride of qrSize matches the row-major layout of pixels, so each 60-entry run
                // becomes one bitmap row.
                setPixels(pixels, 0, qrSize, 0, 0, qrSize, qrSize)
            }
        }
    }

    /**
     * Returning from a share target restarts this activity, and a share that has started then
     * closes it.
     */
    override fun onStart() {
        super.onStart()
        if (isShareStarted) {
            finish()
        }
    }

    override fun onStop() {
        super.onStop()
        // ToastUtils.dismissLoading is called on every stop, whether or not a share ran.
        ToastUtils.dismissLoading()
    }

    /**
     * Maps the internal code to the share service's channel. An unknown code returns an error
     * Completable without drawing anything.
     */
    private fun shareToChannel(shareChannel: Int): Completable {
        val channel = when (shareChannel) {
            shareChannelWeChat -> {
                ShareService.ShareChannel.CHANNEL_WEIXIN
            }
            shareChannelGroup -> {
                ShareService.ShareChannel.CHANNEL_WEIXIN_GROUP
            }
            else -> {
                return Completable.error(Exception("错误的分享平台"))
            }
        }
        val shareModel = DefaultShareModel()
        // Nothing switches threads after the main-thread snapshot, so map and the share call run
        // on the main thread. The null listener means no callback reports how the share ended.
        return snapShotHaibao().map {
            shareModel.setTitle("").setImage(it).setShareType("img")
            DefaultShareService.create(this).share(shareModel, channel, null)
        }.toCompletable()
    }

    private fun buildSaveCompletable(): Completable {
        // observeOn moves insertImage off the main thread after drawing. toCompletable ignores its
        // return value, so only a thrown exception reaches the failure toast.
        return snapShotHaibao().observeOn(Schedulers.computation()).map {
            MediaStore.Images.Media.insertImage(contentResolver, it, "Haibao", "Haibao from DemoApp")
        }.toCompletable()
    }


    /**
     * Draws the poster root view into an ARGB_8888 bitmap at its current size. If the layout has
     * no content view, it returns an error Single instead.
     */
    private fun snapShotHaibao(): Single<Bitmap> {
        return findViewById<LinearLayout>(R.id.content)?.let { layout ->
            // 将海报布局绘制成位图
            Single.fromCallable {
                // createBitmap throws when width or height is 0, as before the first layout pass,
                // and fromCallable turns that into an error for the caller. The bitmap takes 4
                // bytes per pixel; a 1080 by 1920 layout needs about 8.3 MB.
                val bmp = Bitmap.createBitmap(layout.width, layout.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bmp)
                layout.draw(canvas)
                bmp
            }.subscribeOn(AndroidSchedulers.mainThread())
        } ?: Single.error(NullPointerException("Haibao view is null."))
    }

    companion object {
        /**
         * Prefix for every intent extra key, so the extras written by start are read back under
         * the same names.
         */
        private const val HAIBAO_ACTIVITY_NAME = "com.ximalaya.kidknowledge.pages.HaiBaoActivity"

        /**
         * Public codes for callers; nothing in this class reads TYPE_SHARE_WECHAT,
         * TYPE_SHARE_GROUP, TYPE_SAVE, the RESOURCE_TYPE values or PICTURE_KEY.
         */
        const val TYPE_SHARE_WECHAT = 1

        const val TYPE_SHARE_GROUP = 2

        const val TYPE_SAVE = 3

        const val RESOURCE_TYPE_TOPIC = 18
        const val RESOURCE_TYPE_COURSE = 13

        /**
         * EXTRA_TYPE_KEY is read by getExtraType. EXTRA_ID_KEY is read both as the resource id and
         * as the topic id.
         */
        const val EXTRA_TYPE_KEY = "$HAIBAO_ACTIVITY_NAME.EXTRA_TYPE"
        const val EXTRA_ID_KEY = "$HAIBAO_ACTIVITY_NAME.EXTRA_ID"
        const val PICTURE_KEY = "$HAIBAO_ACTIVITY_NAME.PICTURE"

        /**
         * Builds the intent with the application context but starts it from the given activity. A
         * null shareInfo makes the screen fetch the share info itself.
         */
        fun start(activity: Activity, type: Int, id: Long, shareInfo: HaiBaoActivity.HaiBaoInfo?) {
            Intent(activity.applicationContext, TopicHaiBaoActivity::class.java)
                    .apply {
                        putExtra(EXTRA_TYPE_KEY, type)
                        putExtra(EXTRA_ID_KEY, id)
                        // The cast to Serializable? lets a null shareInfo go into the intent; the
                        // getter then sees no value under this key.
                        putExtra("$HAIBAO_ACTIVITY_NAME.SHARE", shareInfo as Serializable?)
                        activity.startActivity(this)
                    }
        }

        fun getExtraType(bundle: Bundle): Int? {
            // -1 doubles as the missing-value marker, so a stored type of -1 also comes back as
            // null, the same as an absent extra.
            return bundle.getInt(EXTRA_TYPE_KEY, -1).takeIf { it != -1 }
        }

        fun getExtraId(bundle: Bundle): Long? {
            // Same sentinel rule for the id: an absent extra or a stored -1L both give null, and
            // buildShareInfoSingle then fails.
            return bundle.getLong(EXTRA_ID_KEY, -1L).takeIf { it != -1L }
        }
    }
}
