/*
 * Shows a bottom share sheet with WeChat, WeChat Moments, poster and copy-link actions for the
 * resource described by the host Activity. The host is read by casting activity to
 * ResourceInfoProvider and its titled or course variants, and getShareTypeAndId turns its
 * ShareType into a numeric code plus an id. loadShareInfo resolves the share data, preferring the
 * host's copy and otherwise fetching it, and caches it in shareInfo. prepareShare builds a UMWeb
 * card from that data and launches the Umeng ShareAction. All Rx work is collected in one
 * CompositeDisposable that is cleared in onDestroyView, so results arriving after the view is gone
 * are dropped.
 */
package com.ximalaya.kidknowledge.pages.share

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.course.CourseBean
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper
import com.ximalaya.kidknowledge.bean.usertrack.helper.TrackHelper
import com.ximalaya.kidknowledge.pages.HaiBaoActivity
import com.ximalaya.kidknowledge.pages.discover.topic.view.TopicContentActivity
import com.ximalaya.kidknowledge.pages.discover.topic.view.TopicHaiBaoActivity
import com.ximalaya.kidknowledge.widgets.ToastUtils
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseActivity
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Actions read their data from the host activity; when the host does not implement
 * ResourceInfoProvider, the share type falls back to code 0 with id 0.
 */
class ShareDialogFragment : DialogFragment(), View.OnClickListener {

    /**
     * Share data cached for this dialog. It is filled by loadShareInfo or from the host in
     * onViewCreated, and it is passed to the poster pages, where it may still be null if loading
     * has not finished.
     */
    private var shareInfo: HaiBaoActivity.HaiBaoInfo? = null
    /**
     * Holds every subscription this fragment starts; it is cleared in onDestroyView.
     */
    private val disposable = CompositeDisposable()
    /**
     * Web media last built by prepareShare or taken from the host. shareWith sends whatever is
     * stored here, so it must be set before shareWith runs.
     */
    private var webMedia: UMWeb? = null
    /**
     * Optional host extension: shareDescription replaces the info subtitle in the web card, and
     * shareTitle is needed to open the chat-type poster.
     */
    interface TitledInfoProvider : ResourceInfoProvider {
        val shareTitle: String
        val shareDescription: String
    }

    /**
     * Optional host extension that supplies the course needed for the course-type poster; with a
     * null courseBean the poster page is not opened.
     */
    interface CourseInfoProvider : ResourceInfoProvider {
        val courseBean: CourseBean?
    }

    /**
     * Implemented by the host Activity. The fragment never stores it, but casts activity on each
     * use, so a detached fragment simply sees no provider.
     */
    interface ResourceInfoProvider {

        val resourceId: Long
        /**
         * Null makes getShareTypeAndId return null, which makes loading fail and stops the poster
         * page from opening.
         */
        val resourceType: ShareType?
        val webMedia: UMWeb?

        fun setWebMedia(media: UMWeb)
        /**
         * Returns share data the host already has, or null. On null, loadShareInfo fetches the
         * data and hands the result to addDownloadTask.
         */
        fun getShareInfo2(): HaiBaoActivity.HaiBaoInfo?
        fun addDownloadTask(haiBaoInfo: HaiBaoActivity.HaiBaoInfo)
    }


    /**
     * Each share button first records a tracking event, using recordShareFromChat with a
     * per-button tag for chat resources, and then acts. The dialog is dismissed only on success,
     * so a failed network or clipboard step leaves it open.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.appCompatTextViewClose -> {
                dismiss()
            }
            R.id.appCompatTextViewWeChat -> {
                if (activity is ResourceInfoProvider) {
                    (activity as? ResourceInfoProvider)?.let {
                        if (it.resourceType == ShareType.ShareTypeChat) {
                            SimpleTrackHelper.getInstance().recordShareFromChat(TrackHelper.ShareFromParam.FromShareUrl, "share_chats")
                        } else {
                            SimpleTrackHelper.getInstance().recordShareFromWeChat(TrackHelper.ShareFromParam.FromShareUrl)
                        }
                    }
                } else {
                    SimpleTrackHelper.getInstance().recordShareFromWeChat(TrackHelper.ShareFromParam.FromShareUrl)
                }
                (activity as? ResourceInfoProvider)?.let {
                    // Prefer media the host kept from an earlier share. If the host is not a
                    // provider, the field keeps any card built by an earlier click in this dialog.
                    webMedia = it.webMedia
                }
                // With no media yet, share info is loaded off the main thread and prepareShare
                // builds and shares the card. The built media is then given back to the host, so a
                // later dialog can share without loading.
                if (webMedia == null) {
                    disposable.add(prepareShare(SHARE_MEDIA.WEIXIN)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                (activity as? ResourceInfoProvider)?.let {
                                    webMedia?.let { it1 -> it.setWebMedia(it1) }
                                }
                                dismiss()
                            }, {
                                // On failure, the loading indicator shown by prepareShare is
                                // hidden and a centered error toast appears; the dialog stays open
                                // so the user can retry.
                                it.printStackTrace()
                                ToastUtils.dismissLoading()
                                showToast("网络异常", true)
                            }))
                } else {
                    // Media is already known, so sharing starts at once without any loading step.
                    shareWith(SHARE_MEDIA.WEIXIN)
                    dismiss()
                }
            }
            R.id.appCompatTextViewWeChatMoment -> {
                if (activity is ResourceInfoProvider) {
                    (activity as? ResourceInfoProvider)?.let {
                        if (it.resourceType == ShareType.ShareTypeChat) {
                            SimpleTrackHelper.getInstance().recordShareFromChat(TrackHelper.ShareFromParam.FromShareUrl, "share_moments")
                        } else {
                            SimpleTrackHelper.getInstance().recordShareFromWeChatMoment(TrackHelper.ShareFromParam.FromShareUrl)
                        }
                    }
                } else {
                    SimpleTrackHelper.getInstance().recordShareFromWeChatMoment(TrackHelper.ShareFromParam.FromShareUrl)
                }
                (activity as? ResourceInfoProvider)?.let {
                    webMedia = it.webMedia
                }
                // Same flow as the WeChat button, but targeting WEIXIN_CIRCLE.
                if (webMedia == null) {
                    disposable.add(prepareShare(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                (activity as? ResourceInfoProvider)?.let {
                                    webMedia?.let { it1 -> it.setWebMedia(it1) }
                                }
                                dismiss()
                            }, {
                                it.printStackTrace()
                                ToastUtils.dismissLoading()
                                showToast("网络异常", true)
                            }))
                } else {
                    shareWith(SHARE_MEDIA.WEIXIN_CIRCLE)
                    dismiss()
                }
            }
            R.id.appCompatTextViewHaibao -> {
                if (activity is ResourceInfoProvider) {
                    (activity as? ResourceInfoProvider)?.let {
                        if (it.resourceType == ShareType.ShareTypeChat) {
                            SimpleTrackHelper.getInstance().recordShareFromChat(TrackHelper.ShareFromParam.FromShareUrl, "share_picture")
                        } else {
                            SimpleTrackHelper.getInstance().recordShareFromHaibao(TrackHelper.ShareFromParam.FromShareUrl)
                        }
                    }
                } else {
                    SimpleTrackHelper.getInstance().recordShareFromHaibao(TrackHelper.ShareFromParam.FromShareUrl)
                }
                // The poster page chosen depends on the type code; see openHaiBaoPage.
                activity?.let { openHaiBaoPage(it) }
                dismiss()
            }
            R.id.appCompatTextViewCopyLink -> {
                // Reading share info and writing the clipboard are subscribed on the computation
                // scheduler; the toast and dismiss run back on the main thread.
                disposable.add(copyLink().subscribeOn(
                        Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            showToast("复制成功", true)
                            dismiss()
                        }, {
                            showToast("复制失败", true)
                            it.printStackTrace()
                        }))
            }
        }
    }

    /**
     * Shows a long toast only while attached; requireCenter moves it from its default position to
     * the middle of the screen.
     */
    private fun showToast(s: String, requireCenter: Boolean = false) {
        activity?.let {
            val toast = Toast.makeText(it, s, Toast.LENGTH_LONG)
            if (requireCenter) {
                toast.setGravity(Gravity.CENTER, 0, 0)
            }
            toast?.show()
        }
    }

    /**
     * Fails at once if there is no attached activity or clipboard service. Otherwise it loads
     * share info and copies its link through CopyLinkFunction, discarding the mapped Unit.
     */
    private fun copyLink(): Completable {
        (activity?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.let {
            return loadShareInfo()
                    .map(CopyLinkFunction(it))
                    .toCompletable()
        }
        return Completable.error(NullPointerException("无法获取剪切板对象"))
    }

    /**
     * Shows a loading indicator only when the fragment is added and the host is active. It then
     * builds and shares the web card as a side effect of the map step. The Completable completes
     * once sharing has been launched, and callers hide the loader on error.
     */
    private fun prepareShare(shared_media: SHARE_MEDIA): Completable {
        activity?.let {
            if (isAdded && BaseActivity.isActive(activity)) {
                ToastUtils.showLoading(it)
            }
        }
        // The map step runs on the main thread because observeOn comes before it, while loading is
        // subscribed on io. The card build and the ShareAction therefore happen on the main
        // thread.
        return loadShareInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .map { info ->
                    // Returns null when detached, which makes the chain fail
                    activity?.also { hostActivity ->
                        UMWeb(info.link).apply {
                            title = info.name
                            description = info.subTitle
                            (activity as? TitledInfoProvider)?.let {
                                setDescription(it.shareDescription)
                            }
                            if (description == null && activity is TopicContentActivity) {
                                setDescription("企业在线学习平台")
                            }
                            setThumb(UMImage(hostActivity, info.cover))
                            // Stored before sharing, so that shareWith, and later the onClick
                            // callback that passes it to the host, see this card.
                            webMedia = this
                            shareWith(shared_media)
                        }
                    }
                }
                .toCompletable()
    }

    /**
     * Hides any loading indicator and launches the Umeng share for the chosen platform with the
     * stored webMedia; it does nothing when detached.
     */
    private fun shareWith(shared_media: SHARE_MEDIA) {
        activity?.let {
            ToastUtils.dismissLoading()
            ShareAction(it)
                    .setPlatform(shared_media)
                    .setCallback(shareListener)
                    .withMedia(webMedia).share()
        }
    }

    /**
     * Resolves share info in three steps. A null type/id pair gives an error Single. The host's
     * getShareInfo2 result, or the cached shareInfo for a non-provider host, is returned at once.
     * Otherwise the info is fetched, cached and passed to addDownloadTask. For a provider host the
     * field is replaced on every call, so an earlier fetched value is reused only if the provider
     * now returns it.
     */
    private fun loadShareInfo(): Single<HaiBaoActivity.HaiBaoInfo> {
        val type = getShareTypeAndId()
        if (type != null) {
            if (activity is ResourceInfoProvider) {
                shareInfo = (activity as ResourceInfoProvider).getShareInfo2()
            }
            shareInfo?.let {
                return Single.just(it)
            }
            // fetchShareInfo takes the id first and the type code second.
            return HaiBaoActivity.HaiBaoInfo.fetchShareInfo(type.second, type.first).map {
                shareInfo = it
                (activity as? ResourceInfoProvider)?.addDownloadTask(it)
                return@map it
            }
        }
        return Single.error(NullPointerException("没有type和id可用。"))
    }

    /**
     * Opens the poster page that matches the type code, passing the cached shareInfo, which may be
     * null. Example: a topic provider with resourceId 42 gives Pair(13, 42), so
     * TopicHaiBaoActivity starts. A chat (18) needs a TitledInfoProvider and a course (1) needs a
     * non-null courseBean; otherwise nothing opens. A null pair also opens nothing.
     */
    private fun openHaiBaoPage(activity: Activity) {
        val type = getShareTypeAndId()
        if (type != null) {
            if (type.first == 18) {
                (this.activity as? TitledInfoProvider)?.let {
                    it.shareTitle?.let { title ->
                        HaiBaoActivity.startWithPicture(activity, type.first, type.second, title, shareInfo)
                    }
                }
            } else if (type.first == 13) {
                TopicHaiBaoActivity.start(activity, type.first, type.second, shareInfo)
            } else if (type.first == 1) {
                (this.activity as? CourseInfoProvider)?.let {
                    it.courseBean?.let { courseBean ->
                        HaiBaoActivity.startWithCourse(activity, type.first, type.second, courseBean, shareInfo)
                    }
                }
            } else {
                HaiBaoActivity.startWithShareInfo(activity, type.first, type.second, shareInfo)
            }
        }
    }

    /**
     * Maps the host's ShareType to the numeric code used by fetching and the poster pages, paired
     * with resourceId. A host that is not a provider gives Pair(0, 0). A provider whose
     * resourceType is null gives null, which makes loadShareInfo fail and stops openHaiBaoPage
     * from opening anything.
     */
    private fun getShareTypeAndId(): Pair<Int, Long>? {
        var type: Int
        var id: Long = 0
        val resourceInfoProvider = this.activity as? ResourceInfoProvider
        if (resourceInfoProvider != null) {
            id = resourceInfoProvider.resourceId
            when (resourceInfoProvider.resourceType) {
                ShareType.ShareTypeFlow -> type = 2
                ShareType.ShareTypeCourse -> type = 1
                ShareType.ShareTypeThird -> type = 3
                ShareType.ShareTypeChat -> type = 18
                ShareType.ShareTypeTopic -> type = 13
                else ->
                    return null
            }
        } else {
            type = 0
        }
        return Pair(type, id)
    }

    /**
     * The set of resource kinds a host can report. A new subclass without a matching branch in
     * getShareTypeAndId falls into its else branch and gets no type code.
     */
    sealed class ShareType {

        object ShareTypeFlow : ShareType()
        object ShareTypeCourse : ShareType()
        object ShareTypeThird: ShareType()
        object ShareTypeChat: ShareType()
        object ShareTypeTopic: ShareType()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_share, container, false)
    }

    /**
     * Tells the host that the dialog was created, if it implements ShareDialogListener.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as? ShareDialogListener)?.onShareDialogCreated()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The poster button is shown unless the arguments explicitly set the flag to false.
        val showingHaibao = readShowHaibaoArg(arguments)
        requireView().findViewById<AppCompatTextView>(R.id.appCompatTextViewHaibao)
                .visibility = if (showingHaibao) View.VISIBLE else View.GONE
        arrayOf(
                requireView().findViewById<AppCompatTextView>(R.id.appCompatTextViewClose),
                requireView().findViewById<AppCompatTextView>(R.id.appCompatTextViewCopyLink),
                requireView().findViewById<AppCompatTextView>(R.id.appCompatTextViewHaibao),
                requireView().findViewById<AppCompatTextView>(R.id.appCompatTextViewWeChat),
                requireView().findViewById<AppCompatTextView>(R.id.appCompatTextViewWeChatMoment)
        ).forEach {
            it.setOnClickListener(this)
        }

        (activity as? ResourceInfoProvider)?.run {
            if (getShareInfo2() == null) {
                disposable.add(loadShareInfo().subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(NoopConsumer.instance, {
                            it.printStackTrace()
                            showToast("网络异常", true)
                        }))
            } else {
                shareInfo = getShareInfo2()
            }
        }
    }

    /**
     * Turns the dialog window into a full-width panel anchored at the bottom, with a white
     * background, no padding and a backdrop dimmed to 0.36.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.apply {
            decorView?.setBackgroundColor(Color.WHITE)
            decorView?.setPaddingRelative(0, 0, 0, 0)
            val lp = WindowManager.LayoutParams().apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                gravity = Gravity.BOTTOM
                dimAmount = 0.36f
                flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            }
            attributes = lp
        }
    }

    /**
     * Reports cancel and error results from the share SDK as toasts while still attached; start
     * and success are ignored.
     */
    val shareListener = object : com.umeng.socialize.UMShareListener {
        override fun onResult(share_media: SHARE_MEDIA) {
        }

        override fun onCancel(share_media: SHARE_MEDIA) {
            if (activity == null) return
            Toast.makeText(activity, "取消分享", Toast.LENGTH_LONG).show()
        }

        override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
            if (activity == null) return
            Toast.makeText(activity, throwable.message, Toast.LENGTH_LONG).show()
        }

        override fun onStart(share_media: SHARE_MEDIA) {
        }
    }

    /**
     * clear, unlike dispose, keeps the container usable if the view is created again. It also
     * cancels pending loads, so their callbacks never touch a destroyed view.
     */
    override fun onDestroyView() {
        disposable.clear()
        super.onDestroyView()
    }

    interface ShareDialogListener {
        fun onShareDialogCreated()
    }

    companion object {
        const val ARGS_SHOW_HAIBAO_SHARE = "com.ximalaya.kidknowledge.pages.share.ShareDialogFragment.ARGS_SHOW_HAIBAO_SHARE"

        /**
         * Creates the dialog with the poster-button flag stored in its arguments, so the flag
         * survives re-creation.
         */
        fun newInstance(showingHaibao: Boolean): ShareDialogFragment {
            return ShareDialogFragment().apply {
                arguments = buildArgs(showingHaibao)
            }
        }

        /**
         * Defaults to true when the bundle or the key is missing.
         */
        private fun readShowHaibaoArg(args: Bundle?): Boolean {
            return args?.getBoolean(ARGS_SHOW_HAIBAO_SHARE, true) ?: true
        }

        private fun buildArgs(showingHaibao: Boolean) = Bundle().apply {
            putBoolean(ARGS_SHOW_HAIBAO_SHARE, showingHaibao)
        }
    }
}
