/*
 * Detects the soft keyboard from layout changes. On every global layout of the window's decor
 * view, it measures how much of the root view's height lies below the visible display frame.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * 监听软键盘的弹出和收起：根据内容区可见高度的变化判断，变化超过屏幕高度的 1/4 视为键盘状态改变
 */
object SoftKeyboardWatcher {

    interface OnKeyboardChangeListener {
        fun onKeyboardShown(keyboardHeight: Int)

        fun onKeyboardHidden(keyboardHeight: Int)
    }

    @JvmStatic
    fun watch(activity: Activity, listener: OnKeyboardChangeListener) {
        val root: View = activity.window.decorView
        root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // 0 means hidden. Each callback fires only when the state changes, not on every
            // layout.
            private var keyboardHeight = 0

            override fun onGlobalLayout() {
                val visible = Rect()
                root.getWindowVisibleDisplayFrame(visible)
                val screenHeight = root.rootView.height
                val covered = screenHeight - visible.bottom
                // For example, a root 1920 high with a visible bottom of 1100 leaves 820 covered,
                // which is above 480, so the keyboard counts as shown.
                val shown = covered > screenHeight / 4
                if (shown && keyboardHeight == 0) {
                    keyboardHeight = covered
                    listener.onKeyboardShown(covered)
                } else if (!shown && keyboardHeight != 0) {
                    // The hidden callback reports the height recorded when the keyboard was shown.
                    val height = keyboardHeight
                    keyboardHeight = 0
                    listener.onKeyboardHidden(height)
                }
            }
        })
    }
}
