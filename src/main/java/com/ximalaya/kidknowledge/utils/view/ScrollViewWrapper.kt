/*
 * Optionally wraps a view in a NestedScrollView that fills its parent; wrapping happens only once
 * the wrapped flag is set, otherwise the view passes through unchanged.
 */
package com.ximalaya.kidknowledge.utils.view

import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.core.widget.NestedScrollView

/**
 * [ARGS_KEY_IS_WRAPPED] 是否包裹了 NestedScrollView
 * [wrap] 包裹 view
 */
class ScrollViewWrapper{

    companion object {
        private const val CLASS_NAME = "com.ximalaya.kidknowledge.utils.view.ScrollViewWrapper"

        const val ARGS_KEY_IS_WRAPPED =
            "$CLASS_NAME.ARGS_KEY_BOOLEAN_IS_WRAPPED_BY_SCROLL_VIEW"
    }

    /**
     * Defaults to false, so a new wrapper is a pass-through until a caller enables it.
     */
    var wrapped = false

    fun wrap(view: View?): View? {
            if (!wrapped) return view
            if (view == null) return null
            val scrollView = NestedScrollView(view.context)
            scrollView.addView(view, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            return scrollView
    }

}
