/*
 * Runs QR decoding on its own looper thread. Frames arrive as MSG_DECODE messages with width and
 * height in arg1 and arg2 and the bytes in obj, and are decoded with ZXing's QRCodeReader. Each
 * outcome goes to resultHandler as what 0 with the decoded text, or what 1 on failure. handler
 * exists only once the looper is prepared, and cameraHelper must be set for frames to be decoded.
 */
package com.ximalaya.kidknowledge.pages.qrcode

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.Log
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.util.LinkedHashMap

class DecodeThread (name: String, priority: Int) : HandlerThread(name, priority),
    Handler.Callback {

    companion object {
        private val TAG = DecodeThread::class.java.simpleName

        const val MSG_DECODE = 0

        fun getTag() : String{
            return TAG
        }
    }

    /**
     * Created in onLooperPrepared, so it is still null right after start() returns.
     */
    var handler: Handler? = null
    var resultHandler: Handler? = null

    var cameraHelper: CameraHelper? = null
    private val reader = QRCodeReader()
    /**
     * Built once, on first use: UTF-8 text and QR codes only.
     */
    private  val hints : Map<DecodeHintType, Any> by lazy {
        val hints : MutableMap<DecodeHintType, Any> = LinkedHashMap<DecodeHintType, Any>()
        hints[DecodeHintType.CHARACTER_SET] = "UTF-8"
        hints[DecodeHintType.POSSIBLE_FORMATS] = BarcodeFormat.QR_CODE
        hints
    }

    override fun onLooperPrepared() {
        handler = Handler(looper, this)
    }

    override  fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_DECODE -> {
                val data = msg.obj
                if (data is ByteArray) {
                    // Without a helper or its rect, the message is consumed and no result is sent.
                    val frameRect = cameraHelper?.previewFramingRect ?: return true
                    // The whole frame is used, from offset 0,0 at full width and height, not
                    // mirrored.
                    val source = PlanarYUVLuminanceSource(data, msg.arg1, msg.arg2, 0, 0,
                        msg.arg1, msg.arg2, false)
                    val bitmap = BinaryBitmap(HybridBinarizer(source))
                    //无论解码成功与否都必须 reset 解码器
                    var result: Result?
                    try {
                        // Any exception, including the one thrown when no code is found, becomes a
                        // null result.
                        result = reader.decode(bitmap, hints)
                    } catch (error: Exception) {
                        result = null
                    } finally {
                        reader.reset()
                    }
                    if (result == null) {
                        Log.i(TAG, "decode result is null")
                        resultHandler?.obtainMessage(1)?.sendToTarget()
                    } else {
                        Log.i(TAG, "decode success ${result.text}")
                        resultHandler?.obtainMessage(0, result.text)?.sendToTarget()
                    }
                }else{
                    resultHandler?.obtainMessage(1)?.sendToTarget()
                }
                return true
            }
        }
        // Other message codes are left unhandled.
        return false
    }
}
