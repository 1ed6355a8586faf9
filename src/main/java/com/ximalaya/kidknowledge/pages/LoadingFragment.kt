/*
 * Shows a centered progress spinner on a white, full-size RelativeLayout while data is loading.
 * newInstance stores in the arguments whether the page sits inside a scroll view, and onCreate
 * copies that flag into a ScrollViewWrapper. onCreateView then builds the layout in code and
 * returns the result of the wrapper's wrap call.
 */
package com.ximalaya.kidknowledge.pages

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.ximalaya.kidknowledge.utils.view.ScrollViewWrapper

/**
 * 数据获取过程中，显示中间loading 的页。
 */
class LoadingFragment : Fragment() {
    companion object {
        private const val TAG = "com.ximalaya.kidknowledge.pages.LoadingFragment"

        /**
         * @param isWrappedByScrollView 是否被 Scroll view 包住
         */
        fun newInstance(isWrappedByScrollView: Boolean): LoadingFragment = LoadingFragment().apply {
            arguments = Bundle().apply {
                // NetWorkErrorFragment writes the same key string, and onCreate here must read it
                // back unchanged.
                putBoolean("com.ximalaya.kidknowledge.utils.view.ScrollViewWrapper.ARGS_KEY_BOOLEAN_IS_WRAPPED_BY_SCROLL_VIEW", isWrappedByScrollView)
            }
        }
    }

    var rootLayout: RelativeLayout? = null
    var progressBar: ProgressBar? = null

    private val scrollWrapper = ScrollViewWrapper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments or a missing key both fall back to false.
        scrollWrapper.wrapped = arguments?.getBoolean("com.ximalaya.kidknowledge.utils.view.ScrollViewWrapper.ARGS_KEY_BOOLEAN_IS_WRAPPED_BY_SCROLL_VIEW", false)
                ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without a context, no view is created.
        context ?: return null
        rootLayout = RelativeLayout(context)
        rootLayout?.setBackgroundColor(Color.WHITE)
        progressBar = ProgressBar(context)
        // CENTER_IN_PARENT keeps the spinner in the middle whatever size the root gets.
        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }
        rootLayout?.addView(progressBar, layoutParams)
        // MATCH_PARENT in both directions, so the white background fills the space given to the
        // page.
        rootLayout?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        return scrollWrapper.wrap(rootLayout)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
