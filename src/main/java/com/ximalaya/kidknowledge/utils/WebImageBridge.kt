/*
 * Lets a page in a WebView report image taps back to Kotlin. The constructor turns JavaScript on
 * and registers this object under bridgeName. injectScript must then run once the images are in
 * the DOM, because the script only sees img elements that exist when it runs. The script lists
 * each image's non-empty data-origin value, or its src otherwise, and wires every click to
 * openImagePreviewJson, which hands the list to imageClickListener.
 */
package com.ximalaya.kidknowledge.utils

import android.os.Build
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import org.json.JSONArray

class WebImageBridge(var webView: WebView) {

  /**
   * 注入页面的JS接口名
   */
  private val bridgeName = "androidBridge"
  private val originAttrName = "data-origin"
  var imageClickListener: ((currentImgIndex: Int, allImageUrls: Array<String>) -> Unit)? = null

  init {
    if (!webView.settings.javaScriptEnabled) {
      webView.settings.javaScriptEnabled = true
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }
    webView.addJavascriptInterface(this, bridgeName)
    webView.settings.savePassword = false
  }

  @JavascriptInterface
  fun openImagePreview(currentImgIndex: Int, allImageUrls: Array<String>) {
    // Does nothing while no listener is set.
    imageClickListener?.invoke(currentImgIndex, allImageUrls)
  }

  /**
   * The page passes the image URLs as a JSON array string, since the bridge cannot pass string arrays.
   */
  @JavascriptInterface
  fun openImagePreviewJson(currentImgIndex: Int, allImageUrlsJson: String) {
    val urls = JSONArray(allImageUrlsJson)
    // The index is passed through unchanged. For example, tapping the third image of ["a","b","c"]
    // gives index 2 together with all three URLs.
    openImagePreview(currentImgIndex, Array(urls.length()) { urls.getString(it) })
  }

  fun injectScript() {
    webView.evaluateJavascript(injectedScript) {}
  }

  /**
   * Each click handler is created inside its own function call so that it captures its own i. With
   * var alone, every handler would see the final loop value.
   */
  private val injectedScript = """
        var imgDoms = window.document.getElementsByTagName("img");
        var allImageUrls = [];

        for (var i = 0; i < imgDoms.length; i++) {
            var imgDom = imgDoms[i];
            var thumbImgUrl = imgDom.src;
            var rawImgUrl = imgDom.getAttribute("$originAttrName");
            if (rawImgUrl !== null && rawImgUrl !== undefined && rawImgUrl !== '') {
                allImageUrls.push(rawImgUrl);
            } else {
                allImageUrls.push(thumbImgUrl);
            }
        }
        for (var i = 0; i < imgDoms.length; i++) {
            (function(i) {
                imgDoms[i].addEventListener("click", function(e) {
                    window.$bridgeName.openImagePreviewJson(i, JSON.stringify(allImageUrls));
                });
            })(i);
        }
    """
}
