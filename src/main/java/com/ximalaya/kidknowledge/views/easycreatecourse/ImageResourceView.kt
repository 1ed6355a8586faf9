/*
 * Shows an image inside a rounded, outlined card by swapping among three child views: a spinning
 * loading indicator, a retry prompt and the loaded image. A load calls showLoading, then Glide
 * fetches the Uri or String source. On failure the retry view replaces the content. On success the
 * drawable is scaled by computeDisplaySize, sized through setViewSize and swapped in. Only one
 * child is attached at a time, because replaceContent clears the card before adding. The three
 * child views are built lazily once and reused across loads.
 */
package com.ximalaya.kidknowledge.views.easycreatecourse

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.card.MaterialCardView
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.utils.DpConverter
import com.ximalaya.kidknowledge.utils.dpToPxRounded

class ImageResourceView @JvmOverloads constructor(
        context: Context,

        attributeSet: AttributeSet? = null,

        defStyle: Int = 0

) : MaterialCardView(context, attributeSet, defStyle) {

    /**
     * Sized fallbackSize wide by maxSize tall, so the placeholder fills the same box that the
     * largest scaled image can reach.
     */
    val loadingContentView: ImageResourceView.LoadingContentView by lazy {
        LoadingContentView(context).apply {
            setViewSize(this, fallbackSize, maxSize)
        }
    }
    val retryView: RetryContentView by lazy {
        RetryContentView(context).apply {
            setViewSize(this, fallbackSize, maxSize)
        }
    }

    /**
     * FIT_XY stretches the drawable to the size setViewSize gives it, and the aspect ratio still
     * holds because computeDisplaySize derives both sides from the drawable's ratio.
     */
    val imageDisplayView: AppCompatImageView by lazy {
        AppCompatImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_XY
        }
    }

    /**
     * Starts in the loading state, so the card shows a spinner before any source is set.
     */
    init {
        setCardBackgroundColor(Color.parseColor("#E8E8E8"))
        radius = DpConverter.dpToPxFloat(context, 4);
        strokeWidth = DpConverter.dpToPxRounded(context, 1)
        strokeColor = Color.parseColor("#EDEDED")
        cardElevation = 0F
        showLoading()
    }

    fun setImageUri(uri: Uri?) {
        showLoading()
        // View changes are posted to this view's message queue and run later on its UI thread.
        // Returning true consumes the event, so Glide does not also deliver it to the submitted
        // target.
        Glide.with(this).load(uri).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                post { showRetry() }
                return true
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                // A null drawable returns false, which leaves the result to Glide's default
                // handling, and the card stays in the loading state.
                if (resource == null) {
                    return false
                }
                val (width, height) = computeDisplaySize(resource)
                post {
                    setViewSize(imageDisplayView, width, height)
                    imageDisplayView.setImageDrawable(resource)
                    showImageDisplay()
                }
                return true
            }
        }).submit()
    }

    /**
     * Follows the same flow as the Uri overload, but the views are updated directly inside the
     * listener callbacks instead of being posted.
     */
    fun setImageUri(url: String?) {
        showLoading()
        Glide.with(this).load(url).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                showRetry()
                return true
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                if (resource == null) {
                    return false
                }
                val (width, height) = computeDisplaySize(resource)
                setViewSize(imageDisplayView, width, height)
                imageDisplayView.setImageDrawable(resource)
                showImageDisplay()
                return true
            }
        }).submit()
    }

    private fun setViewSize(view: View, width: Int, height: Int) {
        // A freshly built view has no layout params, so a zero-sized set is created and then
        // overwritten. The params are assigned back so the view requests a new layout.
        val layoutParams = view.layoutParams ?: ViewGroup.LayoutParams(0, 0)
        layoutParams.width = width
        layoutParams.height = height
        view.layoutParams = layoutParams
    }

    // Limits the longer side of the drawable and keeps its aspect ratio
    private fun computeDisplaySize(drawable: Drawable): Pair<Int, Int> {
        // Example with maxSize 480 px: a 800×400 drawable takes the else branch with ratio 2.0,
        // its width becomes fallbackSize 480 and its height 240. A 400×800 drawable clamps its
        // height to 480 and gets width 240.
        var width = drawable.intrinsicWidth
        var height = drawable.intrinsicHeight
        val ratio = width.toFloat() / height
        // Square drawables take the else branch. Drawables whose longer side is within the limit
        // keep their intrinsic size.
        if (height > width) {
            if (height > maxSize) {
                height = maxSize
            }
            width = (height * ratio).toInt()
        } else {
            if (width > maxSize) {
                width = fallbackSize
            }
            height = (width / ratio).toInt()
        }
        return Pair(width, height)
    }

    fun showLoading() {
        replaceContent(loadingContentView)
    }

    fun showRetry() {
        replaceContent(retryView)
    }

    fun showImageDisplay() {
        replaceContent(imageDisplayView)
    }

    /**
     * Removing first is needed because the reused lazy views may already have this card as parent,
     * and addView would then throw. Detaching the loading view also cancels its animation.
     */
    private fun replaceContent(view: View) {
        removeAllViews()
        addView(view)
    }

    /**
     * Centers an icon that rotates continuously while the view is attached to a window.
     */
    class LoadingContentView @JvmOverloads constructor(
            context: Context,

            attributeSet: AttributeSet? = null,

            defStyle: Int = 0

    ) : RelativeLayout(context, attributeSet, defStyle) {

        val loadingView: AppCompatImageView = AppCompatImageView(context).apply {
            setImageDrawable(ContextCompat.getDrawable(context, R.drawable.easy_create_course_icon_loading))
        }

        /**
         * Created on first use. It turns the icon from 0 to 359 degrees every 1500 ms at constant
         * speed and repeats indefinitely.
         */
        val loadingAnimator: ObjectAnimator by lazy {
            ObjectAnimator.ofFloat(loadingView, "rotation", 0F, 359F).apply {
                interpolator = LinearInterpolator()
                duration = 1500
                repeatCount = ObjectAnimator.INFINITE
            }
        }

        /**
         * Setting true starts the animator and false cancels it. Attach and detach drive it, so
         * the spin runs only while the view is attached.
         */
        var loading: Boolean = false
            set(value) {
                field = value
                if (value) {
                    loadingAnimator.start()
                } else {
                    loadingAnimator.cancel()
                }
            }

        init {
            val layoutParams = RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            addView(loadingView, layoutParams)
        }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            loading = true
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            loading = false
        }
    }

    /**
     * Holds only the retry prompt text. No click listener is set in this class.
     */
    class RetryContentView @JvmOverloads constructor(
            context: Context,

            attributeSet: AttributeSet? = null,

            defStyle: Int = 0

    ) : RelativeLayout(context, attributeSet, defStyle) {

        val errorTextView: AppCompatTextView = AppCompatTextView(context).apply {
            text = "点击重新加载"
            textSize = 14F
            setTextColor(Color.DKGRAY)
        }

        init {
            val layoutParams = RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            addView(errorTextView, layoutParams)
        }
    }

    /**
     * Both limits are 160 dp converted to pixels once, when the companion is initialized.
     */
    companion object {
        private val fallbackSize = 160.dpToPxRounded()
        private val maxSize = 160.dpToPxRounded()
    }
}
