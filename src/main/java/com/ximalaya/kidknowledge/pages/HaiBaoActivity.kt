/*
 * Shows a shareable poster for a resource named by intent extras or, for TYPE_SHARE_CHAT, a
 * picture from a URL. Share info from the extras or HaiBaoInfo.fetchShareInfo lands in
 * shareInfoLiveData, whose observer inflates the poster, fills its texts and feeds
 * albumUriLiveData and qrContentLiveData, whose observers load and blur the cover and draw a QR
 * code; accountLiveData drives name and avatar. A delayed message caches a snapshot in
 * shareBitmap, which the share buttons send, taking a fresh snapshot when it is missing. Streams
 * keep Disposables released in onDestroy, and shareFinished makes the next onStart close the
 * screen.
 */
package com.ximalaya.kidknowledge.pages

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.app.ServiceKeys
import com.ximalaya.kidknowledge.bean.course.CourseBean
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper
import com.ximalaya.kidknowledge.bean.usertrack.helper.TrackHelper
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.service.account.Account
import com.ximalaya.ting.android.kidknowledge.account.service.AccountService
import com.ximalaya.kidknowledge.utils.PictureSaver
import com.ximalaya.kidknowledge.views.LoadingDialogFragment
import com.ximalaya.kidknowledge.widgets.BlurUtils
import com.ximalaya.kidknowledge.widgets.WidgetResources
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
import java.util.concurrent.Callable

/**
 * Acts as click listener for its five buttons, dispatched by view id in onClick, and as the
 * network error fragment's retry listener.
 */
class HaiBaoActivity : AppCompatActivity(), View.OnClickListener, NetWorkErrorFragment.ErrorActionListener {

    /**
     * Snapshot cached by the delayed handler message; null until one succeeds, and the share
     * buttons branch on whether it is set.
     */
    private var shareBitmap: Bitmap? = null

    /**
     * The error tag is how findNetworkErrorFragment locates the fragment added by
     * showNetworkErrorFragment.
     */
    private val networkErrorFragmentTag = "com.ximalaya.kidknowledge.pages.HaiBaoActivity.networkErrorFragmentTag"
    private val loadingDialogFragmentTag = "com.ximalaya.kidknowledge.pages.HaiBaoActivity.loadingDialogFragmentTag"

    /**
     * Non-null while a loading dialog is shown; showLoading checks it so a second dialog is never
     * stacked on the first.
     */
    private var loadingDialog: LoadingDialogFragment? = null

    /**
     * One Disposable per stream: the album, QR and account observers dispose their previous run
     * before starting another, and onDestroy disposes all four.
     */
    private var qrDisposable: Disposable? = null
    private var albumDisposable: Disposable? = null
    private var accountDisposable: Disposable? = null
    private var shareInfoDisposable: Disposable? = null

    /**
     * When true, both share buttons return without doing anything; save and quit ignore it.
     */
    private var isSharing = false

    /**
     * Set once a share is handed to the share service; from then on the screen closes the next
     * time it starts.
     */
    private var shareFinished: Boolean = false

    /**
     * When the user comes back after a share has been handed off, onStart runs again and closes
     * the screen.
     */
    override fun onStart() {
        super.onStart()

        if (shareFinished) {
            finish()
        }
    }

    /**
     * Root of the inflated poster stub; null before the first share info arrives and in
     * TYPE_SHARE_CHAT mode, where createSnapshot then fails.
     */
    private var haibaoView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both the id and type extras are required, even for the picture-only TYPE_SHARE_CHAT
        // mode; without them the screen closes before any layout is set.
        if (!hasResourceArgs()) {
            finish()
            return
        }

        setContentView(R.layout.haibao_activity)

        arrayOf(
            findViewById<View>(R.id.quitView),
            findViewById<View>(R.id.appCompatImageViewBack),
            findViewById<View>(R.id.appCompatTextViewShareToWeChat),
            findViewById<View>(R.id.appCompatTextViewShareToMoment),
            findViewById<View>(R.id.appCompatTextViewSaveToGallery)
        ).forEach { view -> view.setOnClickListener(this) }

        observeViewModels()

        // The account is read on the io thread and put into accountLiveData on the main thread,
        // which triggers the account observer; a missing account is only logged.
        accountDisposable = getAccountSingle()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { accountLiveData.value = it }, ErrorLogger)

        if (resourceType != TYPE_SHARE_CHAT) {
            // Share info passed in the extras is used as is; otherwise it is fetched behind a
            // loading dialog, and a failure shows the network error fragment whose retry runs
            // onActionClicked.
            if (shareInfo == null) {
                showLoading()
                shareInfoDisposable = createShareInfoSingle()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        dismissLoading()
                        shareInfoLiveData.value = it
                    }, { error ->
                        dismissLoading()
                        showNetworkErrorFragment()
                        error.printStackTrace()
                    })
            } else {
                shareInfoLiveData.value = shareInfo
            }
        } else {
            // Picture mode: the poster stub is hidden and never inflated, so haibaoView stays null
            // and snapshots fail; the picture URL is shown with Glide's 8 px rounded corners.
            val view = findViewById<ViewStub>(R.id.viewStubHaibao)
            view.setVisibility(View.GONE)
            val pictureView = findViewById<ImageView>(R.id.pic_share)
            pictureView.setVisibility(View.VISIBLE)
            val options = RequestOptions.bitmapTransform(RoundedCorners(8))
            Glide.with(this).load(pictureUrl)
                .apply(options)
                .into(findViewById<ImageView>(R.id.pic_share))
        }
    }

    // Every access creates a new handler that snapshots the poster view into the share bitmap
    @get:SuppressLint("HandlerLeak")
    val handler: Handler
        get() = object : Handler() {
            // Snapshots the poster off the main thread and caches it; failures are swallowed, so
            // shareBitmap keeps its previous value, null if none succeeded, and the share buttons
            // then take a fresh snapshot.
            override fun handleMessage(msg: Message) {
                createSnapshot()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { bitmap ->
                        shareBitmap = bitmap
                    }, SilentErrorHandler)
            }
        }

    /**
     * Retry from the network error fragment: refetches share info and removes the fragment only on
     * success, so a failed retry leaves it in place for another try.
     */
    override fun onActionClicked(fragment: NetWorkErrorFragment) {
        showLoading()
        shareInfoDisposable = createShareInfoSingle()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dismissLoading()
                removeNetworkErrorFragment()
                shareInfoLiveData.value = it
            }, { error ->
                dismissLoading()
                error.printStackTrace()
            })
    }

    /**
     * Returns the fragment under the error tag only if it is a NetWorkErrorFragment, else null.
     */
    private fun findNetworkErrorFragment(): NetWorkErrorFragment? {
        val fragment = supportFragmentManager.findFragmentByTag(networkErrorFragmentTag)
        return if (fragment is NetWorkErrorFragment) {
            fragment
        } else {
            null
        }
    }

    /**
     * Replaces whatever occupies the content container, tagging the fragment so
     * removeNetworkErrorFragment can find it later.
     */
    private fun showNetworkErrorFragment() {
        val fragment = NetWorkErrorFragment.newInstance()
        supportFragmentManager.beginTransaction()
            .replace(R.id.constraintLayoutChildContent, fragment, networkErrorFragmentTag)
            .commit()
    }

    /**
     * No-op when no error fragment is found under the tag.
     */
    private fun removeNetworkErrorFragment() {
        val fragment = findNetworkErrorFragment()
        if (fragment != null) {
            supportFragmentManager.beginTransaction().remove(fragment).commit()
        }
    }

    /**
     * Disposes every stream still running; fields that were never assigned are null and skipped.
     */
    override fun onDestroy() {
        super.onDestroy()
        arrayOf(albumDisposable, qrDisposable, accountDisposable, shareInfoDisposable)
            .forEach { disposable ->
                disposable?.dispose()
            }
    }

    /**
     * Sizes the album image in dp converted to pixels: 146x150 when the type is not TYPE_ALBUM and
     * the course has bizType 1, otherwise 112x150; at density 2 that is 292x300 or 224x300 px.
     */
    private fun adjustAlbumSize() {
        val resourceType = resourceType
        val course = course
        val width = if (resourceType != TYPE_ALBUM && course != null && course.bizType == 1) {
            146
        } else {
            112
        }
        val height = 150
        val scale = resources.displayMetrics.density
        var albumView = findViewById<AppCompatImageView>(R.id.appCompatImageViewAlbum)
        val layoutParams = albumView.getLayoutParams()
        // toInt truncates the fraction: at density 2.625, 150 dp becomes 393 px, not 394.
        layoutParams.width = (width * scale).toInt()
        layoutParams.height = (height * scale).toInt()
        albumView = findViewById<AppCompatImageView>(R.id.appCompatImageViewAlbum)
        albumView.setLayoutParams(layoutParams)
    }

    /**
     * Turns a missing id or type into an error Single, so callers handle it in their error path
     * instead of catching an exception.
     */
    private fun createShareInfoSingle(): Single<HaiBaoInfo> {
        val resourceId = this.resourceId
        val resourceType = this.resourceType
        return if (resourceId == null || resourceType == null) {
            Single.error(NullPointerException("ResourceID or ResourceType is null."))
        } else {
            HaiBaoInfo.fetchShareInfo(resourceId, resourceType)
        }
    }

    private fun hasResourceArgs(): Boolean {
        return resourceId != null && resourceType != null
    }

    private fun observeViewModels() {
        // Loads the cover as a bitmap, shows it, then blurs it on the computation scheduler into
        // the background view; a new URI first disposes the previous blur.
        albumUriLiveData.observe(this, Observer { uri ->
            albumDisposable?.dispose()
            Glide.with(this).asBitmap().load(uri)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        findViewById<AppCompatImageView>(R.id.appCompatImageViewAlbum).setImageBitmap(resource)
                        albumDisposable = blurBitmap(resource)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.computation())
                            .subscribe(Consumer {
                                findViewById<AppCompatImageView>(R.id.appCompatImageViewBlur).setImageBitmap(it)
                            }, ErrorPrinter)
                    }
                })
        })

        // A null link clears the QR image; otherwise the code is drawn off the main thread and
        // cleared again if encoding fails.
        qrContentLiveData.observe(this, Observer { content ->
            qrDisposable?.dispose()
            if (content == null) {
                findViewById<AppCompatImageView>(R.id.appCompatImageViewQRCode).setImageDrawable(null)
            } else {
                qrDisposable = generateQrCode(content)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        findViewById<AppCompatImageView>(R.id.appCompatImageViewQRCode).setImageBitmap(it)
                    }, { error ->
                        findViewById<AppCompatImageView>(R.id.appCompatImageViewQRCode).setImageDrawable(null)
                        error.printStackTrace()
                    })
            }
        })

        // The emitted account is not read directly: each step calls getAccountSingle again, which
        // returns the cached LiveData value, chaining company name, real name with a fixed suffix,
        // and a circle-cropped avatar.
        accountLiveData.observe(this, Observer { account ->
            accountDisposable?.dispose()
            accountDisposable = this.getEnterpriseNameSingle()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { enterpriseName ->
                    findViewById<AppCompatTextView>(R.id.appCompatTextViewCompanyName).setText(enterpriseName)

                    this.getRealNameSingle()
                }
                .flatMap { realName ->
                    findViewById<AppCompatTextView>(R.id.appCompatTextViewRecommendFrom).setText("$realName 推荐")

                    this.getAvatarSingle()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(Consumer { uri ->
                    Glide.with(this).load(uri)
                        .apply(RequestOptions.bitmapTransform(com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                        .into(findViewById<ImageView>(R.id.appCompatImageViewUserIcon))
                }, AvatarErrorLogger)
        })

        shareInfoLiveData.observe(this, Observer { shareInfo ->
            if ((findViewById<ViewStub>(R.id.viewStubHaibao) != null)) {
                haibaoView = (findViewById<ViewStub>(R.id.viewStubHaibao)).inflate()
                adjustAlbumSize()
                // Re-assigning the current account re-runs the account observer now that the
                // poster views are inflated.
                accountLiveData.value = accountLiveData.value
            }

            // Null share info clears the title texts, pushes null to the cover and QR streams, and
            // hides the inner-course icon.
            if (shareInfo == null) {
                findViewById<AppCompatTextView>(R.id.appCompatTextViewAlbumTitle).text = null
                findViewById<AppCompatTextView>(R.id.appCompatTextViewSponser).text = null

                albumUriLiveData.value = null
                qrContentLiveData.value = null

                findViewById<View>(R.id.appCompatImageViewInnerCourseIcon).visibility = View.GONE
            } else {
                findViewById<AppCompatTextView>(R.id.appCompatTextViewAlbumTitle).text = shareInfo.name

                // Example: lecturer "A" with intro "B" gives "A | B"; a missing intro gives "A"; a
                // missing lecturer gives an empty line even when an intro exists.
                val sponser = (if (shareInfo.lecturer == null) "" else shareInfo.lecturer) + if (shareInfo.lecturer == null || shareInfo.lecturerIntro == null) "" else " | " + shareInfo.lecturerIntro

                findViewById<AppCompatTextView>(R.id.appCompatTextViewSponser).setText(sponser)

                // Cover choice: with no course, or a course of bizType 1, the share info cover is
                // used; any other course uses its rectCover.
                if (course != null) {
                    if (course?.bizType == 1) {
                        albumUriLiveData.value = Uri.parse(shareInfo.cover)
                    } else {
                        albumUriLiveData.value = Uri.parse(course?.rectCover)
                    }
                } else {
                    albumUriLiveData.value = Uri.parse(shareInfo.cover)
                }

                qrContentLiveData.value = shareInfo.link

                val iconView = findViewById<View>(R.id.appCompatImageViewInnerCourseIcon)
                // Inner shows the icon; Platform hides it with INVISIBLE, which keeps its space in
                // the layout.
                iconView.visibility = when (shareInfo.contentType) {
                    HaiBaoInfo.ContentType.Inner -> View.VISIBLE
                    HaiBaoInfo.ContentType.Platform -> View.INVISIBLE
                }
                // Caches a snapshot 600 ms after binding; anything still loading at that moment,
                // such as the cover or QR code, is missing from the cached bitmap.
                handler.sendEmptyMessageDelayed(1, 600)
            }
        })
    }

    /**
     * State shared by the streams: main-thread code assigns value, while getAccountSingle, running
     * off the main thread, uses postValue.
     */
    private val albumUriLiveData = MutableLiveData<Uri?>()
    private val qrContentLiveData = MutableLiveData<String?>()
    private val accountLiveData: MutableLiveData<Account?> = MutableLiveData<Account?>()
    private val shareInfoLiveData: MutableLiveData<HaiBaoInfo?> = MutableLiveData<HaiBaoInfo?>()

    /**
     * Shows at most one loading dialog; a second call while one is up does nothing.
     */
    private fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogFragment()
            loadingDialog?.show(supportFragmentManager, loadingDialogFragmentTag)
        }
    }

    /**
     * With no dialog shown it only clears the field, so every share callback may call it.
     */
    private fun dismissLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    /**
     * WidgetResources.release runs on every stop, including the stop caused by leaving for a
     * share.
     */
    override fun onStop() {
        super.onStop()
        WidgetResources.release()
    }

    override fun onClick(v: View?) {
        val id = v?.id
        // Share to the WEIXIN channel. Poster mode records a tracking event, then either snapshots
        // and shares via shareToChannel, setting shareFinished only on completion, or sends the
        // cached bitmap through DefaultShareService.
        if (id == R.id.appCompatTextViewShareToWeChat) {
            if (isSharing) {
                return
            }
            if (resourceType != TYPE_SHARE_CHAT) {
                SimpleTrackHelper.getInstance().recordShareFromWeChat(TrackHelper.ShareFromParam.FromPicture)
                if (shareBitmap == null) {
                    showLoading()
                    shareToChannel(weixinChannel)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Action {
                            dismissLoading()
                            shareFinished = true
                        }, Consumer { error ->
                            dismissLoading()
                            error.printStackTrace()
                        })
                } else {
                    showLoading()
                    val model = DefaultShareModel()
                    model.setTitle("").setImage(shareBitmap).setShareType("img")
                    // The listener dismisses the loading dialog on every callback and toasts the
                    // service's message on success; shareFinished is set right after handing off,
                    // without waiting for any callback.
                    DefaultShareService.create(this@HaiBaoActivity)
                        .share(model, ShareService.ShareChannel.CHANNEL_WEIXIN, object : ShareService.ShareListener {
                            override fun onStart(s: String?) {
                                dismissLoading()
                            }

                            override fun onSuccess(i: Int, s: String?) {
                                dismissLoading()
                                Toast.makeText(this@HaiBaoActivity, s, Toast.LENGTH_SHORT).show()
                            }

                            override fun onCancel(s: String?) {
                                dismissLoading()
                            }

                            override fun onError(i: Int, s: String?) {
                                dismissLoading()
                            }
                        })
                    shareFinished = true
                }
            } else {
                // Picture mode shares the URL through the Umeng ShareAction with a same-URL
                // thumbnail and PNG quality compression; no loading dialog is shown and
                // shareFinished stays false.
                SimpleTrackHelper.getInstance().recordShareFromChat(TrackHelper.ShareFromParam.FromShareUrl, "share_chats")
                val image = UMImage(this@HaiBaoActivity, pictureUrl)
                image.setThumb(UMImage(this@HaiBaoActivity, pictureUrl))
                image.compressFormat = Bitmap.CompressFormat.PNG
                image.compressStyle = UMImage.CompressStyle.QUALITY
                ShareAction(this@HaiBaoActivity).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(image).share()
            }
        } else if (id == R.id.quitView || id == R.id.appCompatImageViewBack) {
            finish()
        } else if (id == R.id.appCompatTextViewShareToMoment) {
            // Same flow as the WEIXIN branch but for the group channel; picture mode here uses
            // WEIXIN_CIRCLE and sets no thumbnail or compression.
            if (isSharing) {
                return
            }
            if (resourceType != TYPE_SHARE_CHAT) {
                SimpleTrackHelper.getInstance().recordShareFromWeChatMoment(TrackHelper.ShareFromParam.FromPicture)
                if (shareBitmap == null) {
                    showLoading()
                    shareToChannel(weixinGroupChannel)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Action {
                            dismissLoading()
                            shareFinished = true
                        }, Consumer { error ->
                            dismissLoading()
                            error.printStackTrace()
                        })
                } else {
                    showLoading()
                    val model = DefaultShareModel()
                    model.setTitle("").setImage(shareBitmap).setShareType("img")
                    DefaultShareService.create(this@HaiBaoActivity)
                        .share(model, ShareService.ShareChannel.CHANNEL_WEIXIN_GROUP, object : ShareService.ShareListener {
                            override fun onStart(s: String?) {
                                dismissLoading()
                            }

                            override fun onSuccess(i: Int, s: String?) {
                                dismissLoading()
                                Toast.makeText(this@HaiBaoActivity, s, Toast.LENGTH_SHORT).show()
                            }

                            override fun onCancel(s: String?) {
                                dismissLoading()
                            }

                            override fun onError(i: Int, s: String?) {
                                dismissLoading()
                            }
                        })
                    shareFinished = true
                }
            } else {
                SimpleTrackHelper.getInstance().recordShareFromChat(TrackHelper.ShareFromParam.FromShareUrl, "share_moments")
                val image = UMImage(this@HaiBaoActivity, pictureUrl)
                ShareAction(this@HaiBaoActivity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(image).share()
            }
        } else if (id == R.id.appCompatTextViewSaveToGallery) {
            // Poster mode saves a snapshot to MediaStore and shows a centered long toast for
            // success or failure; picture mode hands the URL to PictureSaver on a new plain thread
            // with no result shown.
            if (resourceType != TYPE_SHARE_CHAT) {
                saveToGallery()
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Action {
                        val toast = Toast.makeText(this@HaiBaoActivity, "保存成功", Toast.LENGTH_LONG)
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show()
                    }, Consumer { error ->
                        error.printStackTrace()
                        val toast = Toast.makeText(this@HaiBaoActivity, "保存失败", Toast.LENGTH_LONG)
                        toast.setGravity(Gravity.CENTER, 0, 0)
                        toast.show()
                    })
            } else {
                Thread(Runnable { PictureSaver.save(this@HaiBaoActivity.pictureUrl, this@HaiBaoActivity) }).start()
            }
        }
    }

    /**
     * Wraps a fresh snapshot in a UMImage whose thumbnail is built from the same bitmap,
     * compressed as PNG by quality.
     */
    private fun createShareImageSingle(): Single<UMImage> {
        return createSnapshot()
            .map { bitmap: Bitmap ->
                val image = UMImage(this@HaiBaoActivity, bitmap)

                val albumUri = albumUriLiveData.value
                if (albumUri != null) {
                    UMImage(this@HaiBaoActivity, albumUri.toString())
                }

                image.setThumb(UMImage(this@HaiBaoActivity, bitmap))
                image.compressFormat = Bitmap.CompressFormat.PNG
                image.compressStyle = UMImage.CompressStyle.QUALITY
                image
            }
    }

    /**
     * Returns the cached account when present; otherwise asks the account service, posts the
     * result to accountLiveData, and fails with NullPointerException when the service or its
     * account is missing.
     */
    private fun getAccountSingle(): Single<Account> {
        return Single.fromCallable(Callable {
            accountLiveData.value ?: (MainApplication.getInstance().getService(ServiceKeys.accountKey) as AccountService<Account>?)?.getAccount()?.also {
                accountLiveData.postValue(it)
            } ?: throw NullPointerException("没有账户信息")
        })
    }

    /**
     * Encodes the content as a 60x60 px QR code with medium error correction, UTF-8 and no margin,
     * independent of screen density.
     */
    private fun generateQrCode(content: String): Single<Bitmap> {
        return Single.fromCallable(Callable {
            val hints = Hashtable<EncodeHintType, Any>()
            hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.M
            hints[EncodeHintType.CHARACTER_SET] = "utf-8"
            hints[EncodeHintType.MARGIN] = 0

            val scale = resources.displayMetrics.density
            val size = 60
            val bitMatrix = MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
            val pixels = IntArray(size * size)
            for (y in 0 until size) {
                for (x in 0 until size) {
                    // Row-major fill: module (x=5, y=2) lands at index 2*60+5 = 125, black when
                    // set and white otherwise.
                    pixels[y * size + x] = if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE
                }
            }
            val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size)
            bitmap
        })
    }

    /**
     * Each of these three re-runs getAccountSingle and maps one field, so a chain of them reads
     * the account three times, served from the LiveData cache whenever it is filled.
     */
    private fun getEnterpriseNameSingle(): Single<String> {
        return getAccountSingle()
            .map(EnterpriseNameMapper)
    }

    private fun getRealNameSingle(): Single<String> {
        return getAccountSingle()
            .map(RealNameMapper)
    }

    private fun getAvatarSingle(): Single<Uri> {
        return getAccountSingle()
            .map(AvatarUriMapper)
    }

    /**
     * Maps weixinChannel or weixinGroupChannel to a share channel, and any other value yields an
     * error Completable; the snapshot is shared with no listener, so completion means the share
     * call returned, not that the user finished sharing.
     */
    private fun shareToChannel(type: Int): Completable {
        val channel: ShareService.ShareChannel
        if (type == weixinChannel) {
            channel = ShareService.ShareChannel.CHANNEL_WEIXIN
        } else if (type == weixinGroupChannel) {
            channel = ShareService.ShareChannel.CHANNEL_WEIXIN_GROUP
        } else {
            return Completable.error(Exception("错误的分享平台"))
        }
        val model = DefaultShareModel()
        return createSnapshot()
            .map { bitmap ->
                model.setTitle("").setImage(bitmap).setShareType("img")
                DefaultShareService.create(this@HaiBaoActivity)
                    .share(model, channel, null)
            }.toCompletable()
    }

    /**
     * Inserts a snapshot into MediaStore; insertImage returns null on failure, which RxJava's map
     * rejects with NullPointerException, so the caller's failure toast shows.
     */
    private fun saveToGallery(): Completable {
        return createSnapshot()
            .map { bitmap ->
                MediaStore.Images.Media
                    .insertImage(contentResolver, bitmap, "Haibao", "Haibao from SampleApp")
            }.toCompletable()
    }

    /**
     * Runs BlurUtils.stackBlur with 16 and 0 lazily, on whichever scheduler subscribes.
     */
    private fun blurBitmap(bitmap: Bitmap): Single<Bitmap> {
        return Single.fromCallable(Callable { BlurUtils.stackBlur(this@HaiBaoActivity, bitmap, 16, 0) })
    }

    /**
     * The snapshot is taken at subscription on the subscribing scheduler; without an inflated
     * poster the Single fails instead of throwing.
     */
    private fun createSnapshot(): Single<Bitmap> {
        val view = haibaoView
        return if (view != null) {
            Single.fromCallable(SnapshotCallable(view))
        } else {
            Single.error(NullPointerException("Haibao view is null."))
        }
    }

    /**
     * Share info for one poster, Serializable so it can travel in the EXTRA_SHARE intent extra;
     * name and link must be present, the rest may be null.
     */
    class HaiBaoInfo(
        val name: String,
        val cover: String?,
        val subTitle: String?,
        val lecturer: String?,
        val lecturerIntro: String?,
        val link: String,
        val contentType: ContentType
    ) :
        Serializable {
        /**
         * Decides the inner-course icon's visibility on the poster.
         */
        enum class ContentType {
            Inner,
            Platform
        }

        companion object {
            private const val SOURCE_OWNER_INNER = 1
            private const val SOURCE_OWNER_PLATFORM = 2

            /**
             * Requests share info for an id and type from the server API and converts the JSON
             * with ShareInfoMapper.
             */
            fun fetchShareInfo(id: Long, type: Int): Single<HaiBaoInfo> {
                return QxtRetrofitManager.instance.serverApi
                    .getShareInfo(id, type)
                    .map(ShareInfoMapper)
            }
        }
    }

    /**
     * Lazily read from the extras; a missing value leaves the field null, so each access re-reads
     * the extras until one is found, and the same holds for the four fields below.
     */
    private var resourceId: Long? = null
        get() {
            if (field == null) {
                field = intent.extras?.let { readResourceId(it) }
            }
            return field
        }

    private var resourceType: Int? = null
        get() {
            if (field == null) {
                field = intent.extras?.let { readResourceType(it) }
            }
            return field
        }

    private var pictureUrl: String? = null
        get() {
            if (field == null) {
                field = intent.extras?.let { readPictureUrl(it) }
            }
            return field
        }

    private var course: CourseBean? = null
        get() {
            if (field == null) {
                field = intent.extras?.let { readCourse(it) }
            }
            return field
        }

    private var shareInfo: HaiBaoInfo? = null
        get() {
            if (field == null) {
                field = intent.extras?.getSerializable(EXTRA_SHARE) as HaiBaoInfo?
            }
            return field
        }

    companion object {

        private val TAG = HaiBaoActivity::class.java.name

        /**
         * Resource types passed in EXTRA_TYPE; only TYPE_ALBUM and TYPE_SHARE_CHAT change
         * behaviour in this class.
         */
        const val TYPE_COURSE = 1

        const val TYPE_ALBUM = 2

        const val TYPE_UNUSED = 13

        const val TYPE_SHARE_PICTURE = 3

        const val TYPE_SHARE_CHAT = 18

        /**
         * Intent extra keys; each start method sets type, id and share info, plus the course or
         * picture URL.
         */
        const val EXTRA_TYPE = "com.ximalaya.kidknowledge.pages.HaiBaoActivity.EXTRA_TYPE"
        const val EXTRA_ID = "com.ximalaya.kidknowledge.pages.HaiBaoActivity.EXTRA_ID"
        const val EXTRA_PICTURE = "com.ximalaya.kidknowledge.pages.HaiBaoActivity.PICTURE"
        const val EXTRA_DATA = "com.ximalaya.kidknowledge.pages.HaiBaoActivity.DATA"
        const val EXTRA_SHARE = "com.ximalaya.kidknowledge.pages.HaiBaoActivity.SHARE"

        /**
         * Starts the poster with share info only; a null shareInfo makes the activity fetch it.
         */
        fun startWithShareInfo(activity: Activity, type: Int, resourceId: Long, shareInfo: HaiBaoInfo?) {
            val intent = Intent(activity.applicationContext, HaiBaoActivity::class.java)
            intent.putExtra(EXTRA_TYPE, type)
            intent.putExtra(EXTRA_ID, resourceId)
            intent.putExtra(EXTRA_SHARE, shareInfo)
            activity.startActivity(intent)
        }

        /**
         * Also passes a course, whose bizType and rectCover choose the album size and cover.
         */
        fun startWithCourse(activity: Activity, type: Int, resourceId: Long, course: CourseBean, shareInfo: HaiBaoInfo?) {
            val intent = Intent(activity.applicationContext, HaiBaoActivity::class.java)
            intent.putExtra(EXTRA_TYPE, type)
            intent.putExtra(EXTRA_ID, resourceId)
            intent.putExtra(EXTRA_DATA, course)
            intent.putExtra(EXTRA_SHARE, shareInfo)
            activity.startActivity(intent)
        }

        /**
         * Also passes a picture URL, which TYPE_SHARE_CHAT shows and shares instead of a poster.
         */
        fun startWithPicture(activity: Activity, type: Int, resourceId: Long, pictureUrl: String, shareInfo: HaiBaoInfo?) {
            val intent = Intent(activity.applicationContext, HaiBaoActivity::class.java)
            intent.putExtra(EXTRA_TYPE, type)
            intent.putExtra(EXTRA_ID, resourceId)
            intent.putExtra(EXTRA_PICTURE, pictureUrl)
            intent.putExtra(EXTRA_SHARE, shareInfo)
            activity.startActivity(intent)
        }

        /**
         * -1 marks an absent type: a missing extra reads as -1 and becomes null, so
         * hasResourceArgs fails and the screen closes; a type passed as -1 is treated as missing
         * too.
         */
        fun readResourceType(extras: Bundle): Int? {
            val type = extras.getInt(EXTRA_TYPE, -1)
            return if (type == -1) null else type
        }

        /**
         * Same sentinel for ids: an id of -1 or no id at all gives null.
         */
        fun readResourceId(extras: Bundle): Long? {
            val id = extras.getLong(EXTRA_ID, -1)
            return if (id == -1L) null else id
        }

        fun readPictureUrl(extras: Bundle): String? {
            return extras.getString(EXTRA_PICTURE)
        }

        fun readCourse(extras: Bundle): CourseBean? {
            return extras.getParcelable<CourseBean>(EXTRA_DATA)
        }
    }

    /**
     * Internal codes accepted by shareToChannel; any other value makes it fail.
     */
    private val weixinChannel = 1
    private val weixinGroupChannel = 2
}
