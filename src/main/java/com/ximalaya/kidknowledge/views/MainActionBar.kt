/*
 * A top title bar built from actionbar_main, with a back button on the left and a title in the
 * middle. canGoBack shows or hides the back button. Clicks on the button pass through onClick to
 * notifyGoBack, which calls onGoBackListener with this bar. titleText reads and writes the
 * TextView with id android.R.id.title in the inflated layout.
 */
package com.ximalaya.kidknowledge.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ximalaya.kidknowledge.R

/**
 * 主界面顶部标题栏
 * 左边放返回按钮, 可控制
 * 中间放标题文字, 例如: 第xxx课，第x课,xxx
 */
class MainActionBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * 是否显示回航按钮
     */
    var canGoBack: Boolean = false
        set(value) {
            field = value
            if (value) {
                findViewById<ImageButton>(R.id.imageButtonBack).visibility = View.VISIBLE
            } else {
                // GONE rather than INVISIBLE, so the button frees its space in the constraint
                // layout.
                findViewById<ImageButton>(R.id.imageButtonBack).visibility = View.GONE
            }
        }

    /**
     * 返回按钮点击事件
     */
    var onGoBackListener: ((MainActionBar) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.actionbar_main, this)
        findViewById<ImageButton>(R.id.imageButtonBack).setOnClickListener(this)
    }

    var titleText: String?
        get() {
            val view = findViewById<TextView>(android.R.id.title)
            // Returns an empty string, not null, when no title has been set, because TextView text
            // is never null.
            return view.text.toString()
        }
        set(value) {
            val view = findViewById<TextView>(android.R.id.title)
            view.text = value
        }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imageButtonBack -> {
                notifyGoBack()
            }
        }
    }

    protected fun notifyGoBack() {
        // The listener is copied to a local first, so the null check and the call use the same
        // value even if the property is reassigned meanwhile.
        val listener = onGoBackListener
        listener?.invoke(this)
    }
}
