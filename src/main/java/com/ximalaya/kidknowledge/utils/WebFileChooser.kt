/*
 * Wraps WebView file-picker callbacks for an Activity or either Fragment type. Each picker request
 * stores the page's ValueCallback in the handler, builds a GET_CONTENT chooser intent and starts
 * it for result with request code 1005. The host must forward onActivityResult so the handler can
 * deliver the picked Uris back to the page. The handler is chosen once at construction by SDK
 * level: from Lollipop on it allows multiple picks and returns a Uri array, and below that it
 * returns a single Uri.
 */
package com.ximalaya.kidknowledge.utils

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * 对[android.webkit.WebView.setWebChromeClient]中的`onShowFileChooser`和`openFileChooser`进行封装
 *
 * Note: Call [onActivityResult] when the host's onActivityResult is called.
 */
class WebFileChooser(private val host: Any) {

    private val handler: ChooserHandler

    private val requestCode: Int = 1005

    var acceptType: String = "image/*"

    init {
        if (host !is Fragment && host !is Activity && host !is androidx.fragment.app.Fragment) {
            throw IllegalArgumentException("Except Activity or fragment.")
        }

        handler = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            object : ChooserHandler() {
                override fun createIntent(): Intent {
                    val intent =
                        Intent(Intent.ACTION_GET_CONTENT).apply {
                            addCategory(Intent.CATEGORY_OPENABLE)
                            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                            type = if (acceptType.contains(",")) "*/*" else acceptType
                            if (acceptType.contains(",")) putExtra(Intent.EXTRA_MIME_TYPES, acceptType.split(",").toTypedArray())
                        }
                    return intent
                }

                override fun handleResult(intent: Intent?): Boolean {
                    callback ?: return false
                    // Multiple picks arrive in clipData, and items without a Uri are dropped.
                    val uris = intent?.clipData?.let { clip ->
                        (0 until clip.itemCount)
                            .map { index -> clip.getItemAt(index) }
                            .mapNotNull { item -> item?.uri }
                            .toTypedArray()
                    } ?: emptyArray()
                    // A single pick has no clipData and comes in data instead. With a null intent,
                    // an empty array is delivered to the page.
                    val orThrow = if (uris.isEmpty())
                        (intent?.data?.let { arrayOf(it) } ?: emptyArray())
                    else uris
                    callback?.onReceiveValue(orThrow)
                    return true
                }
            }
        } else {
            object : ChooserHandler() {
                override fun createIntent(): Intent {
                    return Intent(Intent.ACTION_GET_CONTENT).apply {
                        addCategory(Intent.CATEGORY_OPENABLE)
                        type = acceptType
                    }
                }

                override fun handleResult(intent: Intent?): Boolean {
                    // The older callback takes one Uri, which is null when the intent is null.
                    callback?.onReceiveValue(intent?.data)
                    return true
                }
            }
        }
    }

    fun openFileChooser(
        uploadMsg: ValueCallback<Uri?>?,
        fileType: String?,
        capture: String?,
    ) {
        handler.callback = uploadMsg as? ValueCallback<Any?>

        launchChooser()
    }

    fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams,
    ): Boolean {
        handler.callback = filePathCallback as ValueCallback<Any?>

        kotlin.run {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                TODO("VERSION.SDK_INT < LOLLIPOP")
            }
            if (fileChooserParams.acceptTypes[0].contains("audio")) {
                acceptType = "audio/*"
                return@run
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                TODO("VERSION.SDK_INT < LOLLIPOP")
            }
            if (fileChooserParams.acceptTypes[0].contains("image")) {
                acceptType = "image/*"
                return@run
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                TODO("VERSION.SDK_INT < LOLLIPOP")
            }
            if (fileChooserParams.acceptTypes[0].contains("video")) {
                acceptType = "video/*"
                return@run
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                TODO("VERSION.SDK_INT < LOLLIPOP")
            }
            // the page may declare a single accept type only
            if (fileChooserParams.acceptTypes[0].contains("pdf") ||
                fileChooserParams.acceptTypes.getOrNull(1)?.contains("txt") == true
            ) {
                acceptType = "application/pdf,text/plain"
                return@run
            }
            acceptType = "*/*"
        }

        launchChooser()

        return true
    }

    private fun launchChooser() {
        // The GET_CONTENT intent is wrapped in a system chooser titled 选择文件.
        val intent = handler.createIntent().run {
            Intent.createChooser(this, "选择文件")
        }

        // The init block already limits host to these three types.
        when (host) {
            is Fragment -> host.startActivityForResult(intent, requestCode)
            is Activity -> host.startActivityForResult(intent, requestCode)
            is androidx.fragment.app.Fragment -> host.startActivityForResult(intent, requestCode)
            else -> throw IllegalArgumentException("Except Activity or fragment.")
        }
    }

    /**
     * resultCode plays no part: any result carrying code 1005, including one with null data, is
     * passed to handleResult. Other codes return false so the host can route them elsewhere.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return if (requestCode == this.requestCode) {
            handler.handleResult(data)
            true
        } else {
            false
        }
    }

    abstract class ChooserHandler {

        /**
         * Set by openFileChooser or onShowFileChooser just before the chooser launches, and read
         * later by handleResult.
         */
        var callback: ValueCallback<Any?>? = null

        abstract fun handleResult(intent: Intent?): Boolean

        abstract fun createIntent(): Intent
    }
}
