/*
 * Shows HTML document text from the host activity's AudioPlayViewModel in a web view placed inside
 * a padded NestedScrollView. onCreateView builds the views in code, and onViewCreated binds the
 * web view to this fragment's lifecycle and passes each finished page to the ScrollEndDetector.
 * onActivityCreated checks whether the view model implements WebViewContentProvider; if so,
 * assigning contentProvider subscribes contentObserver to its live data. Each emitted string is
 * then loaded with loadDataWithBaseURL, and the detector's done flag is cleared before every load.
 */
package com.ximalaya.kidknowledge.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ximalaya.kidknowledge.config.AppConstants
import com.ximalaya.kidknowledge.pages.audioplay.viewmodel.AudioPlayViewModel
import com.ximalaya.kidknowledge.utils.ScrollEndDetector
import com.ximalaya.kidknowledge.utils.dpToPxRounded
import com.ximalaya.kidknowledge.views.DocumentWebView
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.LogUtils

/**
 * Wraps a web view to display document content.
 */
class DocumentWebViewFragment : Fragment() {
    /**
     * The view model implements this so the fragment can observe document HTML as it changes.
     */
    interface WebViewContentProvider {
        fun getContentLiveData(): LiveData<String>
    }

    private var webView: DocumentWebView? = null
    private var scrollView: NestedScrollView? = null
    private var emptyTextView: TextView? = null

    /**
     * Looked up again on every read through the host activity, so it is null before attachment and
     * shared with the activity's other fragments.
     */
    private val viewModel: AudioPlayViewModel?
        get() = activity?.run {
            ViewModelProviders.of(this).get(AudioPlayViewModel::class.java)
        }

    /**
     * render resets this detector, and the page-finish callback hands it each loaded page.
     */
    var loader = ScrollEndDetector()
    private val contentObserver = object : Observer<String> {
        // Null or empty content loads a fixed placeholder string instead. Both branches use
        // SERVER_ROOT as the base URL, so relative links and resources resolve against it.
        fun render(content: String?) {
            // Cleared first so scroll-end detection starts over for the new page.
            loader.done = false
            if (content.isNullOrEmpty()) {
                webView?.loadDataWithBaseURL(AppConstants.SERVER_ROOT, "暂无文稿", "text/html", "UTF-8", null)
            } else {
                webView?.loadDataWithBaseURL(AppConstants.SERVER_ROOT, content, "text/html", "UTF-8", null)
            }
        }

        override fun onChanged(t: String?) {
            render(t)
        }

    }
    fun setEmptyTextView(textView: TextView?) {
        emptyTextView = textView
    }

    fun getEmptyTextView(): TextView? {
        return emptyTextView
    }

    fun setWebView(webView: DocumentWebView?) {
        this.webView = webView
    }

    fun getWebView(): DocumentWebView? {
        return webView
    }

    fun setScrollView(scrollView: NestedScrollView?) {
        this.scrollView = scrollView
    }

    fun getScrollView(): NestedScrollView? {
        return scrollView
    }

    /**
     * Returns null when the fragment has no context. The root returned is the scroll view, whose
     * only child is the web view; emptyTextView is kept only in its field.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return context?.run {
            emptyTextView = TextView(this)
            webView = DocumentWebView(this)
            scrollView = NestedScrollView(this).apply {
                // Padding in dp, in start, top, end, bottom order: 10, 6, 10, 16.
                setPaddingRelative(10.dpToPxRounded(), 6.dpToPxRounded(), 10.dpToPxRounded(), 16.dpToPxRounded())
                // WRAP_CONTENT height lets the web view take its full content height, so the
                // NestedScrollView does the scrolling.
                addView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
            scrollView
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var webView = this.webView
        var scrollView = this.scrollView
        webView?.bindLifecycle(this)
        // Each time a page finishes loading, the detector starts watching this scroll view for
        // that URL.
        webView?.onPageFinishCallback = { _, url ->
            scrollView?.let {
                loader.watchScrollEnd(webView!!, it, url)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        webView?.unbindLifecycle(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // If the view model lacks the interface, only an error is logged, and nothing is observed
        // or rendered.
        if (viewModel is WebViewContentProvider) {
            contentProvider = viewModel as WebViewContentProvider
        } else {
            LogUtils.error("Must set viewmodel as WebViewContentLiveDataProvider to support livedata change observe")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The setter moves the observer: it detaches from the old provider's live data, then observes
     * the new one with this fragment as lifecycle owner. Assigning null just drops the
     * subscription.
     */
    var contentProvider: WebViewContentProvider? = null
        set(value) {
            field?.getContentLiveData()?.removeObserver(contentObserver)
            field = value
            field?.getContentLiveData()?.observe(this, contentObserver)
        }
}
