/*
 * Opens a camera, shows its preview on a TextureView and hands single preview frames to a
 * DecodeThread, whose results come back on the main looper through the caller's Handler.Callback.
 * framingRect centres a scan box in screen pixels, and previewFramingRect maps that box into
 * camera pixels, both read from the CameraConfig built when the camera opens. The decode thread
 * only gets this helper if startDecoding ran before startPreview, and without it frames are
 * dropped with no reply. Each frame needs its own requestPreviewFrame call, and release closes the
 * camera.
 */
package com.ximalaya.kidknowledge.pages.qrcode

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Rect
import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Surface
import android.view.TextureView
import androidx.appcompat.app.AlertDialog

class CameraHelper(val activity: Activity){
    private var camera: Camera? = null
    /**
     * Set when a camera opens; while it is null both rect getters return null. release does not
     * clear it, so the rects keep the last camera's sizes.
     */
    private var config: CameraConfig? = null
    private var preview: CameraPreview? = null
    private  var decodeThread: DecodeThread? = null

    companion object {
        /**
         * Bounds handed to FrameSizeUtils.dimensionInRange for the scan box size in screen pixels.
         */
        private const val MIN_FRAME_WIDTH = 240
        private const val MIN_FRAME_HEIGHT = 240
        private const val MAX_FRAME_WIDTH = 1200
        private const val MAX_FRAME_HEIGHT = 675
    }
    /**
     * 扫码取景框
     */
    val framingRect : Rect? get() {
        if (config == null) {
            return null
        }
        val resolution = config!!.screenResolution
        val width = FrameSizeUtils.dimensionInRange(resolution.x, MIN_FRAME_WIDTH, MAX_FRAME_WIDTH)
        val height = FrameSizeUtils.dimensionInRange(resolution.y, MIN_FRAME_HEIGHT, MAX_FRAME_HEIGHT)
        // Centres the box: a 1080-wide screen with a 1000-wide box gives leftOffset (1080 - 1000)
        // / 2 = 40, so left 40 and right 1040.
        val leftOffset = (resolution.x - width) / 2
        val topOffset = (resolution.y - height) / 2
        return Rect(leftOffset, topOffset, leftOffset + width, topOffset + height)
}

    /**
     * 扫码取景框预览映射
     */
    val previewFramingRect : Rect? get() {
        val framingRect = framingRect ?: return null
        val previewFramingRect = Rect(framingRect)
        if (config == null) {
            return null
        }
        val cameraResolution = config!!.cameraResolution
        val screenResolution = config!!.screenResolution

        // Scales screen coordinates to preview-frame coordinates axis by axis, multiplying before
        // dividing so integer division truncates once; left 40 with camera x 1920 and screen x
        // 1080 gives 76800 / 1080 = 71.
        previewFramingRect.left = previewFramingRect.left * cameraResolution.x / screenResolution.x
        previewFramingRect.right = previewFramingRect.right * cameraResolution.x / screenResolution.x

        previewFramingRect.top = previewFramingRect.top * cameraResolution.y / screenResolution.y
        previewFramingRect.bottom = previewFramingRect.bottom * cameraResolution.y / screenResolution.y
        return previewFramingRect
    }

    /**
     * 开始预览
     */
    fun startPreview(textureView: TextureView) {
        // openCamera leaves camera null on failure, so the block below is skipped and nothing
        // starts.
        openCamera()
        camera?.apply {
            setPreviewTexture(textureView.surfaceTexture)
            startPreview()

            // Built from the running camera; release later calls its stopAutoFocus.
            preview = CameraPreview(this)

            //请求视频流
            requestPreviewFrame()
        }?: return
    }

    /**
     * 请求视频流
     */
    fun requestPreviewFrame() {
        camera?.apply {
            // A one-shot callback delivers one frame and is then removed, so requestPreviewFrame
            // must be called again for each further frame.
            setOneShotPreviewCallback(object :Camera.PreviewCallback{
                override fun onPreviewFrame(data: ByteArray, camera: Camera?) {
                    Log.i(ScanFragment.getTag(), "focus success and capture data size:${data.size}")
                    val image = config?.cameraResolution ?: return
                    decodeThread?.apply {
                        // decodeThread is null before startDecoding, and handler stays null until
                        // the decode thread's looper is prepared; in either case the frame is
                        // dropped silently.
                        handler?.run {
                            // Frame width and height go in arg1 and arg2 and the raw bytes in obj,
                            // which is how DecodeThread.handleMessage reads them.
                            obtainMessage(DecodeThread.MSG_DECODE, image.x, image.y, data)?.sendToTarget()
                        }
                    }
                }
            })
        }
    }

    fun startDecoding(resultHandler: Handler.Callback) {
        decodeThread = DecodeThread("decode thread", Thread.NORM_PRIORITY)
        decodeThread?.apply {
            start()
            // Results are posted to the main looper, so the callback runs on the UI thread.
            this.resultHandler = Handler(Looper.getMainLooper(), resultHandler)
        }

    }

    fun stopDecoding() {
        // HandlerThread.quit stops the looper and drops decode messages still queued.
        decodeThread?.quit()

        decodeThread = null
    }

    fun release() {
        // Autofocus is stopped before the camera is released, and nulling both fields lets a later
        // startPreview open a fresh camera.
        preview?.stopAutoFocus()
        preview = null

        camera?.apply {
            this.stopPreview()
            this.release()
        }
        camera = null


    }

    /**
     * 优先使用非前置相机，找不到时使用 0 号相机
     */
    private fun openCamera() {
        val numberOfCameras = Camera.getNumberOfCameras()
        var cameraId = 0
        val cameraInfo = Camera.CameraInfo()
        run {
            var i = 0
            // Stops at the first camera that is not front-facing; if every camera faces front,
            // cameraId stays 0.
            while (i < numberOfCameras) {
                Camera.getCameraInfo(i, cameraInfo)
                if (cameraInfo.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i
                    break
                }
                i++
            }
        }
        try {
            val openedCamera = Camera.open(cameraId)
            // The config is built before parameters are set, because its previewSize supplies the
            // preview size.
            config = CameraConfig(activity, openedCamera)
            val parameters = openedCamera.parameters
            parameters.setPreviewSize(config!!.previewSize.x, config!!.previewSize.y)

            // Links the decode thread to this helper so it can read previewFramingRect; a thread
            // created after this point is not linked.
            if (decodeThread != null) {
                decodeThread!!.cameraHelper = this
            }

            // Only modes the camera lists are set: setParameters refuses the whole set otherwise.
            if (parameters.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_AUTO) == true) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
            }
            if (parameters.supportedFlashModes?.contains(Camera.Parameters.FLASH_MODE_OFF) == true) {
                parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
            }

            if (parameters.supportedSceneModes?.contains(Camera.Parameters.SCENE_MODE_BARCODE) == true) {
                parameters.sceneMode = Camera.Parameters.SCENE_MODE_BARCODE
            }
            // All changes are applied in one setParameters call.
            openedCamera.parameters = parameters

            setCameraDisplayOrientation(cameraInfo, openedCamera)
            camera = openedCamera
        } catch (e: RuntimeException) {
            // Any RuntimeException from opening or configuring shows a dialog that cannot be
            // cancelled, and its button finishes the activity; camera stays null.
            AlertDialog.Builder(activity).apply {
                setTitle("提示")
                setMessage("无法获取摄像头数据，请检查是否已经打开摄像头权限。")
                setPositiveButton("确定", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        dialog?.dismiss()
                        activity.finish()
                    }

                })
                setCancelable(false)
                show()
            }
        }

    }

    /**
     * Sets the display orientation for the camera preview.
     */
    private fun setCameraDisplayOrientation(info: Camera.CameraInfo, camera: Camera) {
        val windowManager = activity.windowManager
        val display = windowManager.defaultDisplay
        val degrees: Int
        val rotation = display.rotation
        degrees = when (rotation) {
            Surface.ROTATION_0 -> 0
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        var result: Int
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera: orientation 270 with rotation 90 gives (270 + 90) % 360 = 0, then (360
            // - 0) % 360 = 0.
            result = (info.orientation + degrees) % 360
            result = (360 - result) % 360  // compensate the mirror
        } else {  // back-facing
            // Back camera: orientation 90 with rotation 0 gives (90 - 0 + 360) % 360 = 90.
            result = (info.orientation - degrees + 360) % 360
        }
        camera.setDisplayOrientation(result)
    }

}
