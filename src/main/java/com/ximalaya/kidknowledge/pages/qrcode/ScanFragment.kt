/*
 * Scans a QR code from the live camera preview or from a picked gallery image, then returns the
 * text to the host activity or routes it itself. A CameraHelper built in onAttach feeds the
 * ViewfinderView and is started in onResume and released in onPause. Decode results come back
 * through handleMessage, which either finishes the activity with SCAN_RESULT_EXTRA or hands the
 * text to handleScanResult. handleScanResult splits content into login codes, in-app hybrid pages,
 * external links and links that need a server-side URL transfer, using config-center values with
 * built-in defaults. Camera permission prompting is tracked across launches in the shared
 * preferences.
 */
package com.ximalaya.kidknowledge.pages.qrcode

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ContentResolver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.bean.BaseBean
import com.ximalaya.kidknowledge.bean.TransferUrlBean
import com.ximalaya.kidknowledge.bean.easycreatecourse.CreateCourseRecorder
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.pages.common.HybridActivity
import com.ximalaya.kidknowledge.utils.DeviceInfoUtil
import com.ximalaya.kidknowledge.widgets.DialogHelper
import com.ximalaya.kidknowledge.widgets.KidDialog
import com.ximalaya.kidknowledge.widgets.ToastUtils
import com.ximalaya.ting.android.configurecenter.ConfigCenter
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.MediaUtils

import java.io.InputStream
import java.util.Hashtable

/**
 * The fragment is its own Handler.Callback and is passed to CameraHelper.startDecoding, so decode
 * outcomes arrive in handleMessage.
 */
class ScanFragment : Fragment(), Handler.Callback {
    private var cameraHelper: CameraHelper? = null
    /**
     * Read only in onViewCreated and handleMessage, so setMode must be called before the view is
     * created for the picture button visibility to match.
     */
    private var mode: Int = 0

    private var cameraDeniedDialog: KidDialog? = null  // 提示去设置中开启相机权限的对话框
    private var permissionRationaleDialog: KidDialog? = null  // 提示请求权限理由的对话框
    /**
     * Holds the PERMISSION_CAMERA flag: 0 until the rationale has been shown once, then 1.
     */
    var preferences: SharedPreferences = MainApplication.getInstance().getSharedPreferences("MAIN", Context.MODE_PRIVATE)
    /**
     * 是否已经转换过真实Url
     */
    private var urlTransferred = false


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_scan, container, false)
    }

    /**
     * Wires the cancel and pick-picture buttons and attaches the helper created in onAttach to the
     * viewfinder, which relies on onAttach running first.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<AppCompatImageView>(R.id.tv_cancel).setOnClickListener {
            activity?.finish()
        }
        cameraHelper?.let {
            view.findViewById<ViewfinderView>(R.id.finderView).setCameraManager(it)
        }

        view.findViewById<AppCompatTextView>(R.id.tvPicture).setOnClickListener {
            // With storage permission the gallery is opened and the pick comes back through
            // onActivityResult; otherwise a permission request is shown and a denial produces a
            // toast.
            if (activity != null && CreateCourseRecorder.checkExternalStoragePermission(activity!!)) {
                MediaUtils.getFromPhotos(this)
            } else {
                activity?.let { it1 ->
                    CreateCourseRecorder.showRequestMediaPermissionActivity(it1) {
                        if (!it!!) {
                            Toast.makeText(activity, "请在设置中开启多媒体文件访问权限", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        }
        // MODE_SCAN hides the picture button; every other mode value shows it.
        if (mode == MODE_SCAN) {
            view.findViewById<AppCompatTextView>(R.id.tvPicture).visibility = View.GONE
        } else {
            view.findViewById<AppCompatTextView>(R.id.tvPicture).visibility = View.VISIBLE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.let { cameraHelper = CameraHelper(it) }
    }

    /**
     * The viewfinder is released while the view still exists, because requireView throws once it
     * is gone.
     */
    override fun onDestroyView() {
        requireView().findViewById<ViewfinderView>(R.id.finderView).release()
        super.onDestroyView()
    }

    /**
     * Decoding is restarted on each resume because onPause stops it and releases the helper.
     */
    override fun onResume() {
        super.onResume()
        this.requireView().findViewById<ViewfinderView>(R.id.finderView).invalidate()

        cameraHelper?.startDecoding(this)

        // If the surface is already there, permission is checked here; if not, the listener starts
        // the preview later, and startPreview does its own permission check.
        if (requireView().findViewById<TextureView>(R.id.textureView).isAvailable) {
            if (activity == null || ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                showCameraDeniedDialog()
            } else {
                startPreview()
            }
        } else {
            requireView().findViewById<TextureView>(R.id.textureView).surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
                    startPreview()
                }

                // Returning true lets the TextureView release the SurfaceTexture itself.
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
                    return true
                }

                override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {

                }

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {


                }
            }
        }
    }

    /**
     * Without camera permission this goes to the prompting flow instead of opening the preview;
     * nothing happens while the fragment is detached.
     */
    private fun startPreview() {
        activity?.let {
            if (ContextCompat.checkSelfPermission(it, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestCameraPermission()
            } else {
                cameraHelper?.startPreview(requireView().findViewById(R.id.textureView))
            }
        }
    }

    /**
     * what 0 carries decoded text in obj; what 1 means a frame failed to decode, so the next
     * preview frame is requested to keep the scan loop going. Other codes are not consumed.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            0 -> {
                if (msg.obj is String) {
                    val content = msg.obj as String
                    activity?.run {
                        // 由本页处理扫描结果
                        if (mode == 2) {
                            handleScanResult(content)
                        } else {
                            setResult(Activity.RESULT_OK, Intent().putExtra(SCAN_RESULT_EXTRA, content))
                            finish()
                        }
                    }
                }
                return true
            }
            1 -> {
                Log.i(TAG, "receive MSG_HANDLER_DECODE_FAIL")
                cameraHelper?.requestPreviewFrame()
                return true
            }
            else -> {
            }
        }
        return false
    }

    private fun handleScanResult(args: String) {
        activity?.run {
            if (args.startsWith("http://") || args.startsWith("https://") || args.contains("xmcorp")) {
                var scanLoginUrl = ""
                //使用配置中心获取字段，出现错误使用之前的逻辑
                try {
                    // When the lookup throws, scanLoginUrl stays empty, and the emptiness check
                    // below sends control to the next branch.
                    scanLoginUrl = ConfigCenter.getInstance().requireString("constants", "scanLogin")
                } catch (e: Exception) {
                }

                if (args.contains(scanLoginUrl) && !scanLoginUrl.isNullOrEmpty()) {
                    val index = args.indexOf(scanLoginUrl) + scanLoginUrl.length
                    val loginCode = args.substring(index)
                    submitLoginCode(loginCode)

                } else if ((args.contains("xmcorp") && !args.startsWith("http://") && !args.startsWith("https://")) || urlMatchesDomain(args, "www.test.solrovan.com/h5") || urlMatchesDomain(args, "www.solrovan.com/h5")) {
                    // Non-http content with the marker, and links to either h5 host and path, open
                    // directly in the hybrid page.
                    HybridActivity.start(this, args)
                    finish()
                } else if (!args.contains("xima.tv") && !args.contains(".solrovan.com") && (args.startsWith("http://") || args.startsWith("https://"))
                ) {
                    if (args.contains("xima.tv")) {

                    }
                    //根据云控决定是否在内部打开
                    if (ConfigCenter.getInstance().getBool("constants", "scanQRCodeSupportExternalH5", false)) {
                        // 正常的外部h5链接不需要经过服务端转换 直接打开页面
                        HybridActivity.start(this, args);
                        finish()
                    } else {
                        DialogHelper.showScanCodeDialog(activity!!, args)
                    }
                } else {
                    // Both lists come from the config center as JSON arrays; a missing key or bad
                    // JSON leaves the array null and a default is used below.
                    var needTransferJsonArray: JsonArray? = null
                    var supportExternalH5JsonArray: JsonArray? = null
                    try {
                        val jsonString = ConfigCenter.getInstance().requireString("constants", "needTransferH5JsonString")
                        val element = JsonParser().parse(jsonString)
                        needTransferJsonArray = element.asJsonArray

                        val el = JsonParser().parse(ConfigCenter.getInstance().requireString("constants", "scanQRCodeSupportedH5Domains"))
                        supportExternalH5JsonArray = el.asJsonArray
                    } catch (e: Exception) {
                    } finally {
                        var testAppHandleUrl = false
                        // Links already marked with _url_transfer=1 skip the server transfer and
                        // open directly.
                        if (args.contains("_url_transfer=1")) {
                            HybridActivity.start(this, args)
                            this@ScanFragment.activity?.finish()
                            testAppHandleUrl = true
                        }
                        if (testAppHandleUrl) {
                            return
                        }
                        if (needTransferJsonArray == null) {
                            val defaultJsonArray = JsonArray().apply {
                                add("m.test.solrovan.com/x")
                                add("m.test.solrovan.com/m")
                                add("m.solrovan.com/x")
                                add("m.solrovan.com/m")
                                add("xima.tv")
                            }
                            needTransferJsonArray = defaultJsonArray
                        }
                        // Matching here is plain substring containment, so the first listed entry
                        // found anywhere in the text sends it to processScannedUrl.
                        for (obje in needTransferJsonArray) {
                            val needTransferUrl = obje.getAsString()
                            if (args.contains(needTransferUrl)) {
                                processScannedUrl(args)
                                return
                            }
                        }

                        if (supportExternalH5JsonArray == null) {
                            val defaultSupportExternalH5JsonArray = JsonArray().apply {
                                add(".solrovan.com")
                                add("xima.tv")
                            }
                            supportExternalH5JsonArray = defaultSupportExternalH5JsonArray
                        }
                        // Unlike the transfer list, this list uses host and path matching through
                        // urlMatchesDomain.
                        for (obje in supportExternalH5JsonArray) {
                            val needExTernalH5Url = obje.getAsString()
                            if (urlMatchesDomain(args, needExTernalH5Url)) {
                                HybridActivity.start(this, args);
                                this@ScanFragment.activity?.finish()
                                return
                            }
                        }
                        // Reached when no list entry matched.
                        DialogHelper.showScanCodeDialog(activity!!, args)
                    }

                }

            } else {
                DialogHelper.showScanCodeDialog(activity!!, args)
            }
        }
    }

    private fun urlMatchesDomain(url: String, fragment: String): Boolean {
        val uri = Uri.parse(url)
        // Only the URL host is lowercased, so fragments must be given in lowercase to match.
        val host = uri.host?.toLowerCase() ?: return false
        val hostPart = fragment.substringBefore('/')
        val pathPart = fragment.substring(hostPart.length)
        val hostOk = if (hostPart.startsWith(".")) host.endsWith(hostPart) else host == hostPart || host.endsWith(".$hostPart")
        return hostOk && (uri.path ?: "").startsWith(pathPart)
    }

    /**
     * Releases the camera and stops decoding; onResume restarts both.
     */
    override fun onPause() {
        super.onPause()
        cameraHelper?.release()
        cameraHelper?.stopDecoding()
    }

    /**
     * On the first request ever, the rationale is shown and the flag is stored, so later calls ask
     * the system directly unless it reports that a rationale is due.
     */
    private fun requestCameraPermission() {
        if (preferences.getInt("PERMISSION_CAMERA", 0) == 0) {
            showPermissionRationale()
            preferences.edit().putInt("PERMISSION_CAMERA", 1).apply()
            return
        }
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            showPermissionRationale()
        } else {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), ScanFragment.REQUEST_CAMERA_PERMISSION)
        }
    }

    /**
     * Decodes the picked image with the ZXing QR reader using a UTF-8 character set hint. Any
     * failure while reading or decoding is printed and yields null.
     */
    protected fun decodeQrCode(inputUri: Uri?): Result? {
        if (inputUri == null) {
            return null
        }
        var result: Result? = null
        val hints = Hashtable<DecodeHintType, Any>()
        hints[DecodeHintType.CHARACTER_SET] = "utf-8"
        try {
            var resolver: ContentResolver? = activity?.contentResolver
            var inputStream: InputStream? = resolver?.openInputStream(imageUri)
            var bitmap: Bitmap? = inputStream?.use { BitmapFactory.decodeStream(it) }
            var source = BitmapLuminanceSource(bitmap)
            val binaryBitmap = BinaryBitmap(HybridBinarizer(source))
            val reader = QRCodeReader()
            result = reader.decode(binaryBitmap, hints)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Only a denial is handled here: it shows the dialog that points the user to app settings.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                activity?.run {
                    showCameraDeniedDialog()
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Both dialogs are built once and reused on later calls. Cancel finishes the activity, so the
     * scan page is left rather than shown without a camera.
     */
    private fun showCameraDeniedDialog() {
        if (cameraDeniedDialog == null) {
            cameraDeniedDialog = KidDialog.Builder(activity)
                .setTitle("无法扫描二维码")
                .setContent("相机权限已禁用，请前往设置中心开启")
                .setPositiveButton("去开启") {
                    DeviceInfoUtil.openAppSettings(activity)
                }
                .setNegativeButton("取消") {
                    activity?.run {
                        finish()
                    }
                }
                .build()
        }
        cameraDeniedDialog?.show()
    }

    /**
     * Its confirm button asks the system for camera permission, and the answer comes back through
     * onRequestPermissionsResult.
     */
    private fun showPermissionRationale() {
        if (permissionRationaleDialog == null) {
            permissionRationaleDialog = KidDialog.Builder(activity)
                .setContent("扫描二维码需要您开启拍摄照片和录制视频权限")
                .setPositiveButton("授权") {
                    requestPermissions(arrayOf(Manifest.permission.CAMERA), ScanFragment.REQUEST_CAMERA_PERMISSION)
                }
                .setNegativeButton("取消") {
                    activity?.run {
                        finish()
                    }
                }
                .build()
        }
        permissionRationaleDialog?.show()
    }

    private var imageUri: Uri? = null

    /**
     * The request code is not checked: any result with a data URI is decoded as an image, and a
     * failed decode shows a toast and keeps the page open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        imageUri = data?.getData()
        val uri = imageUri ?: return
        val result = decodeQrCode(uri)
        if (result == null) {
            Toast.makeText(activity, "图片格式有误", Toast.LENGTH_SHORT).show()
        } else {
            // The Result's string form is returned under SCAN_RESULT_EXTRA, the same key used for
            // live scans.
            val recode = result.toString()
            activity?.setResult(Activity.RESULT_OK, Intent().putExtra(SCAN_RESULT_EXTRA, recode))
            activity?.finish()
        }
    }

    /**
     * A separate permission prompt that asks on behalf of its parent fragment, so the grant result
     * is delivered to that fragment.
     */
    class ConfirmationDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val parent = parentFragment
            return AlertDialog.Builder(activity as Context)
                .setMessage("扫描二维码需要相机权限")
                .setPositiveButton("授权", CameraPermissionListener(parent))
                .setNegativeButton("取消", object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        activity?.run { finish() }
                    }
                })
                .create()
        }

        private class CameraPermissionListener internal constructor(private val fragment: Fragment?) : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                fragment?.requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
            }
        }
    }

    /**
     * Separate from the helper's camera; it is only opened by turnOnFlash.
     */
    private var camera: Camera? = null

    /**
     * 打开闪光灯
     */
    fun turnOnFlash() {
        if (camera == null) {
            camera = Camera.open()//打开摄像头
        }
        val parameter = camera?.getParameters()
        parameter?.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);//开启
        camera?.setParameters(parameter)
    }

    /**
     * Does nothing if turnOnFlash was never called.
     */
    fun turnOffFlash() {
        if (camera == null) {
            return
        }
        val parameter = camera?.getParameters()
        parameter?.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);// 关闭闪光灯
        camera?.setParameters(parameter)
    }

    /**
     * Sends the login code on the IO scheduler and handles the reply on the main thread. Success
     * opens ScanResultActivity with the code and the server's ret value and finishes this page,
     * and a network error only shows a toast. A null key throws at the !! before any request.
     */
    fun submitLoginCode(key: String?) {
        QxtRetrofitManager.getInstance()?.let {
            it.serverApi.loginScan(key!!)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(io.reactivex.functions.Consumer { p: BaseBean ->
                    val intent = Intent(this@ScanFragment.activity, ScanResultActivity::class.java).apply {
                        putExtra(ScanResultActivity.EXTRA_CODE, key)
                        putExtra(ScanResultActivity.EXTRA_RET, p.ret)
                    }
                    this@ScanFragment.activity?.startActivity(intent)
                    this@ScanFragment.activity?.finish()

                }, io.reactivex.functions.Consumer<Throwable> {
                    ToastUtils.failToast(this@ScanFragment.activity, "网络连接异常", Toast.LENGTH_SHORT)

                })
        }

    }

    /**
     * 处理当前的扫描链接
     */
    private fun processScannedUrl(scanQRCodeResult: String?) {
        if (this.urlTransferred) {
            if (scanQRCodeResult != null) {
                if (scanQRCodeResult.contains(".solrovan.com")) {
                    activity?.run {
                        HybridActivity.start(this, scanQRCodeResult);
                        this@ScanFragment.activity?.finish()
                    }
                } else {
                    DialogHelper.showScanCodeDialog(activity!!, scanQRCodeResult)
                }
            }
            return
        }

        QxtRetrofitManager.getInstance()?.let {
            it.serverApi.transferUrl(scanQRCodeResult!!)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(io.reactivex.functions.Consumer { p: TransferUrlBean ->
                    if (p.ret == 0) {
                        this.urlTransferred = true
                        if (p.data.realUrl != null) {
                            handleScanResult(p.data.realUrl)
                        }
                    } else {
                        // A nonzero ret shows the server message and closes the scan page.
                        if (activity != null) {
                            Toast.makeText(activity, p.msg, Toast.LENGTH_SHORT).show()
                        }
                        activity?.finish()
                    }
                }, io.reactivex.functions.Consumer<Throwable> {
                    ToastUtils.failToast(this@ScanFragment.activity, "网络连接异常", Toast.LENGTH_SHORT)
                })
        }
    }


    /**
     * MODE_SCAN and MODE_FILE are the values setMode expects, and REQUEST_CAMERA_PERMISSION tags
     * every camera permission request made here.
     */
    companion object {
        private val TAG = ScanFragment::class.java.simpleName

        fun getTag(): String {
            return TAG
        }

        const val REQUEST_CAMERA_PERMISSION = 1
        const val DIALOG_TAG = "dialog"

        //扫码或相册
        const val MODE_SCAN: Int = 0
        const val MODE_FILE: Int = 1

        //扫码结果
        const val SCAN_RESULT_EXTRA: String = "SCAN_RESULT"
    }

    fun setMode(mode: Int) {
        this.mode = mode
    }

}
