/*
 * Tells a listener, at most once, that the user has reached the bottom of a NestedScrollView
 * holding a WebView. If the WebView already fits, it tells the listener at once.
 */
package com.ximalaya.kidknowledge.utils

import android.webkit.WebView
import androidx.core.widget.NestedScrollView

class ScrollEndDetector {
    interface OnScrollEndListener {
        fun onScrollEnd()
    }

    var listener: OnScrollEndListener? = null

    var done = false

    fun watchScrollEnd(webView : WebView, nestedScrollView: NestedScrollView, url : String) {
        // A WebView no taller than the scroller cannot scroll, so the end counts as reached
        // immediately.
        if (webView.height <= nestedScrollView.height) {
            fireOnce()
        } else {
            nestedScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, _ ->
                if (scrollY >= v.getChildAt(0).height - v.height) {
                    fireOnce()
                }
            })
        }
    }

    // Notifies the listener only the first time the end is reached.
    private fun fireOnce() {
        if (done) {
            return
        }
        done = true
        listener?.onScrollEnd()
    }
}
