/*
 * Shows document pages in a WebView that runs JavaScript and lays content out in a single column,
 * while every link navigation is handed to the system as an ACTION_VIEW intent instead of loading
 * in place. After each page finishes, the WebImageBridge script is injected again so that tapping
 * an image opens ImagePickerController's preview, and then onPageFinishCallback runs. Callers must
 * pass a LifecycleOwner to bindLifecycle so that resume, pause and destroy events reach the
 * WebView. On destroy, the view stops loading, installs a new client and loads about:blank. It
 * then destroys itself either at once or, when WebViewChecker.isWebViewPatched is true, once that
 * blank page finishes.
 */
package com.ximalaya.kidknowledge.views

import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.ximalaya.kidknowledge.config.KidConstants
import com.ximalaya.kidknowledge.utils.ImagePickerController
import com.ximalaya.kidknowledge.utils.WebImageBridge
import com.ximalaya.kidknowledge.utils.WebViewChecker

/**
 * 文档WebView
 */
class DocumentWebView : WebView {
    /**
     * Runs after the image script has been injected, for every page that finishes loading.
     */
    var onPageFinishCallback: ((webView: WebView, url: String) -> Unit)? = null
    /**
     * 当前页面是否已经完成滚动统计
     */
    var hasTrackContentScroll: Boolean = false


    @Suppress("KtxExtension")
    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : super(context, attributeSet, defStyle) {
        //初始化
        val settings = getSettings()
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings.javaScriptEnabled = true
        settings.useWideViewPort = true
        settings.savePassword = false

        // Created once per view and captured by the client below, so the same bridge re-injects
        // its script on every page load.
        val imageBridge = WebImageBridge(this)
        // The bridge reports the tapped image's position and the array of image URLs. The array is
        // spread into a list so the preview can open at that index.
        imageBridge.imageClickListener = { index, urls ->
            ImagePickerController.previewImage(this.context.applicationContext, listOf(*urls), index)
        }

        webViewClient = object : WebViewClient() {

            // Returning true means the WebView never navigates on its own. A tapped link opens in
            // whatever app handles ACTION_VIEW for that URI, and if no app does, the error is only
            // printed.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
                return true
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The empty check comes first, so an empty URL never reaches startsWith.
                if (!TextUtils.isEmpty(url) && url.startsWith(KidConstants.LOCAL_HTML_URL)) {
                    hasTrackContentScroll = false
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            override fun onPageCommitVisible(view: WebView, url: String) {
                super.onPageCommitVisible(view, url)
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                //加载完成后, 重新注入代码
                imageBridge.injectScript()

                if (!hasTrackContentScroll && !TextUtils.isEmpty(url) && url.startsWith(KidConstants.LOCAL_HTML_URL)) {

                }
                onPageFinishCallback?.invoke(view, url)
            }
        }
    }

    fun bindLifecycle(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
    }

    fun unbindLifecycle(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
    }

    private val lifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume(lifecycleOwner: LifecycleOwner) {
            try {
                this@DocumentWebView.onResume()
            } catch (e: Exception) {

            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onPause(lifecycleOwner: LifecycleOwner) {
            try {
                // The WebView is paused only when isWebViewPatched is false. Otherwise it keeps
                // running while the owner is paused.
                if (!(WebViewChecker.isWebViewPatched(context)))
                    this@DocumentWebView.onPause()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy(lifecycleOwner: LifecycleOwner) {
            stopLoading()

            // Replacing the client also drops the link interception and image-script injection set
            // up in the constructor. This client only reacts to the about:blank load started
            // below.
            webViewClient = object : WebViewClient() {

                @TargetApi(Build.VERSION_CODES.KITKAT)
                override fun onPageFinished(view: WebView, url: String) {
                    // When isWebViewPatched is false, destroy has already been called directly
                    // below, so this client does nothing.
                    if (!WebViewChecker.isWebViewPatched(context)) return
                    if (!TextUtils.isEmpty(url) && url.contains("about:blank")) {
                        try {
                            destroy()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            removeAllViews()

            try {
                //加载空页面, 清理WebView内容
                this@DocumentWebView.loadUrl("about:blank")
                if (!(WebViewChecker.isWebViewPatched(context)))
                    destroy()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }
}
