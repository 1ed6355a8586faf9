/*
 * Lets the user put PowerPoint slides into the course being built: it shows an upload address to
 * copy and a button that opens a QR scanner. A scan result whose host passes QxtDomainManager is
 * sent to the view model's requestByUrl on an IO thread. The JSON reply comes back on the main
 * thread to ImageUrlsConsumer, which parses it into image URLs and hands them to the subclass
 * through onPptImagesReady. Request failures go to ErrorConsumer, which only logs and shows a
 * toast. Subclasses can use addImgResources to merge an image list reply into the PPT held in the
 * shared course LiveData.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import android.app.Activity.RESULT_OK
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import com.google.gson.JsonObject
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.easycreatecourse.PPT
import com.ximalaya.kidknowledge.config.AppConstants
import com.ximalaya.kidknowledge.network.QxtDomainManager
import com.ximalaya.kidknowledge.network.ServerEnvironment
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel.CreateCourseViewModel
import com.ximalaya.kidknowledge.pages.qrcode.ScanActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

abstract class UploadPPTFragment : EasyCreateCourseBaseFragment() {

    companion object {
        /**
         * Shared by this class and the nested consumers for every Log.e call in the file.
         */
        val TAG = UploadPPTFragment::class.java.simpleName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.easy_create_course_fragment_upload_ppt, container, false)
    }

    override fun onResume() {
        super.onResume()
        // hostActivity can be null while the fragment is detached, so the title is only set when a
        // host exists.
        val activity = hostActivity
        if (activity != null) {
            activity.pageTitle = "上传PPT"
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A server set for this machine (ServerEnvironment.localServer) serves the upload page, as it does the other hosts.
        val local = ServerEnvironment.localServer()
        // When no local server is set and AppConstants.ENABLED is true, the URL view keeps the
        // text from its layout.
        if (local != null || !AppConstants.ENABLED) {
            val appCompatTextView: AppCompatTextView = view.findViewById(R.id.appCompatTextViewPPTUploadUrl)
            appCompatTextView.text = if (local != null) "$local/admin/ppt" else "www.test.example/admin/ppt"
        }

        val appCompatTextViewCopyUrl = view.findViewById<AppCompatTextView>(R.id.appCompatTextViewCopyUrl)
        appCompatTextViewCopyUrl.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Stays null if the fragment has no context or the service is not a
                // ClipboardManager, and that null path leads to the failure toast below.
                var clipboardManager: ClipboardManager? = null
                try {
                    clipboardManager = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (clipboardManager != null) {
                    // Copies whatever the URL view currently shows, including the text set above
                    // for a local server or when AppConstants.ENABLED is false.
                    val clipData = ClipData.newPlainText("PPT上传", requireView().findViewById<AppCompatTextView>(R.id.appCompatTextViewPPTUploadUrl).text)
                    clipboardManager.setPrimaryClip(clipData)
                    context?.apply {
                        Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show()
                    }
                }
                // This is a separate check rather than an else branch, but only one of the two
                // branches can run, because clipboardManager is not reassigned after the first
                // one.
                if (clipboardManager == null) {
                    context?.apply {
                        Toast.makeText(this, "复制失败", Toast.LENGTH_SHORT).show()
                    }
                }
            }

        })

        val appCompatButtonScanQRCode = view.findViewById<AppCompatButton>(R.id.appCompatButtonScanQRCode)
        appCompatButtonScanQRCode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(context, ScanActivity::class.java)
                // 1000 is the request code that onActivityResult matches to route the scanner's
                // reply to handleScanResult.
                this@UploadPPTFragment.startActivityForResult(intent, 1000)
            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Any other request code is left to the super call alone.
            1000 -> {
                handleScanResult(resultCode, data)
            }
        }
    }

    /**
     * Called on the main thread with a non-empty array of image URLs parsed from the scan
     * request's reply, together with the view model that made the request.
     */
    abstract fun onPptImagesReady(vm: CreateCourseViewModel, urls: Array<String>)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns true only when ret is 0 and data holds at least one image; any other ret, or an
     * empty array, returns false.
     */
    protected fun addImgResources(jsonObject: JsonObject, existImgResources: MutableMap<Long, PPT.ImgResource>?): Boolean {
        try {
            val ret = jsonObject.get("ret").asInt

            if (ret == 0) {
                // All items are parsed before the view model is touched, so a missing or mistyped
                // field throws into the catch and leaves the course unchanged.
                val imgResources = ArrayList<PPT.ImgResource>()

                for (jsonElement in jsonObject.get("data").asJsonArray) {
                    val obj = jsonElement.asJsonObject
                    val bigCover: String = obj.get("bigCover").asString
                    val url: String = obj.get("url").asString
                    val itemId: Long = obj.get("itemId").asLong
                    val rank: Long = obj.get("rank").asLong

                    imgResources.add(PPT.ImgResource(bigCover, url, itemId, rank))
                }

                // For example, a reply with ret 0 and two items makes two ImgResources that are
                // appended to the current PPT, or that form a new PPT if none exists.
                if (imgResources.isNotEmpty()) {
                    val ppt = getViewModel()?.courseLiveData?.value?.ppt
                    // 缓存旧图片
                    val course = getViewModel()?.courseLiveData?.value
                    if (course != null) {
                        if (ppt != null) {
                            // The current images are copied into the caller's map, keyed by id,
                            // before addMorePictures changes the PPT, so the caller keeps the list
                            // as it was before the merge.
                            ppt.imgResources?.forEach {
                                existImgResources?.put(it.id, it)
                            }
                        }

                        if (ppt != null) {
                            ppt.addMorePictures(imgResources.toTypedArray())
                        }

                        // The PPT is built with only imgResources when the course has none.
                        course.ppt = ppt ?: PPT("not needed", "not needed", imgResources)
                    }
                    // Reassigning the value notifies LiveData observers even though the same
                    // course object was changed in place.
                    getViewModel()?.courseLiveData?.value = course

                    return true
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, android.util.Log.getStackTraceString(e))
        }
        return false
    }

    /**
     * Runs as the success callback of the subscription in handleScanResult.
     */
    class ImageUrlsConsumer(private val viewModel: CreateCourseViewModel, private val url: String, private val fragment: UploadPPTFragment) : Consumer<Any> {

        override fun accept(any: Any) {
            // The cast throws ClassCastException if the single emits anything but a JsonObject.
            handleUrls(any as JsonObject)
        }

        fun handleUrls(obj: JsonObject) {
            val urls = fragment.parseImageUrls(obj)
            // A null result (parse failure) and an empty array both end in the empty-courseware
            // toast instead of the callback.
            if (urls != null && urls.isNotEmpty()) {
                fragment.onPptImagesReady(viewModel, urls)
            } else {
                val homeFragment = fragment
                val activity = homeFragment.hostActivity
                if (activity != null) {
                    Toast.makeText(activity, "空课件", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Runs as the error callback of the same subscription.
     */
    class ErrorConsumer(private val url: String, private val fragment: UploadPPTFragment) : Consumer<Any> {

        override fun accept(any: Any) {
            handleError(any as Throwable)
        }

        fun handleError(e: Throwable) {
            Log.e(TAG, Log.getStackTraceString(e))
            val homeFragment = fragment
            val activity = homeFragment.hostActivity
            if (activity != null) {
                Toast.makeText(activity, "请求图片失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // 扫码
    private fun handleScanResult(resultCode: Int, data: Intent?) {
        // A cancelled scan, or one without data, does nothing.
        if (RESULT_OK == resultCode && data != null) {
            val scanResult = data.getStringExtra("SCAN_RESULT")
            if (scanResult != null) {
                // Scanned text is rejected before any request unless QxtDomainManager accepts its
                // host. An invalid host only shows a toast.
                if (!QxtDomainManager.getInstance().isQxtHost(scanResult)) {
                    val homeFragment = this@UploadPPTFragment
                    val activity = homeFragment.hostActivity
                    if (activity != null) {
                        Toast.makeText(activity, "扫描失败请重试", Toast.LENGTH_SHORT).show()
                    }
                    return
                }
                val vm = getViewModel()
                if (vm != null) {
                    // The subscription is not stored, so it is not disposed of when the fragment's
                    // view is destroyed.
                    val singleFuture = vm.requestByUrl(scanResult)
                    // The request runs on the IO scheduler and the consumers run on the main
                    // thread, which lets them show toasts and update LiveData.
                    singleFuture.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(ImageUrlsConsumer(vm, scanResult, this), ErrorConsumer(scanResult, this))
                }
            }
        }
    }

    /**
     * Expects data to be an array of plain strings; a missing array or an element that is not a
     * string is caught and turned into null.
     */
    private fun parseImageUrls(obj: JsonObject): Array<String>? {
        try {
            val data = obj.getAsJsonArray("data")
            val urlList = ArrayList<String>()
            for (e in data) {
                val imageUrl = e.asString
                urlList.add(imageUrl)
            }
            // An empty data array gives an empty array, not null.
            return urlList.toTypedArray()
        } catch (e: Exception) {
            Log.e(TAG, android.util.Log.getStackTraceString(e))
        }
        return null
    }
}
