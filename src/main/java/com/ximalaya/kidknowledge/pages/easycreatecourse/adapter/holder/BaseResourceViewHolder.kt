/*
 * Shared base for resource rows that show an upload-state icon and a long-press delete popup.
 * Subclasses supply stateView. bindUploadingView maps an upload result to an icon, a retry click
 * and a spinning animation on that view, and clearUploadingState undoes this when the row is
 * recycled. showDeleteMenu reuses one popup per holder and swaps in the latest delete callback
 * each time.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.holder

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.PopupWindow

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.base.CourseContentAdapter
import com.ximalaya.kidknowledge.utils.dpToPxRounded
import com.ximalaya.kidknowledge.views.easycreatecourse.PageBadgeDrawable

abstract class BaseResourceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {

        fun loadImage(imageView: ImageView, pageNumber: Int?, imageUrl: String?) {
            // A null pageNumber means a real image, so the URL is loaded center-cropped. Otherwise
            // a page badge numbered from 1 is shown, so pageNumber 0 displays 1.
            if (pageNumber == null) {
                Glide.with(imageView)
                        .load(imageUrl)
                        .apply(RequestOptions().centerCrop())
                        .into(imageView)
            } else {
                val pageBadgeDrawable = PageBadgeDrawable()
                pageBadgeDrawable.pageNumber = pageNumber + 1
                imageView.setImageDrawable(pageBadgeDrawable)
            }
        }
    }

    protected val uploadErrorIcon = R.drawable.easy_create_course_icon_upload_error

    protected val loadingIcon = R.drawable.easy_create_course_icon_loading

    /**
     * 长按发生时给回调方处理的标记
     */
    open val isLongPressEnabled: Boolean = true

    /**
     * Lazy so stateView is read only on first use; while this constructor runs, a subclass's
     * overriding getter would still see its own fields uninitialized.
     */
    private val loadingAnimator: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(stateView, View.ROTATION, 0f, 359f).apply {
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
        }
    }

    protected fun bindUploadingView(uploadingState: CourseContentAdapter.Result, retryClickListener: View.OnClickListener? = null) {
        // Empty shows the loading icon, Failure shows the error icon with the retry listener, and
        // Success or Pending request no icon. Every branch sets the click listener, so a recycled
        // row keeps no stale retry action.
        val drawableId = when (uploadingState) {
            CourseContentAdapter.Result.Empty -> {
                stateView.setOnClickListener(null)
                loadingIcon
            }
            CourseContentAdapter.Result.Success -> {
                stateView.setOnClickListener(null)
                null
            }
            CourseContentAdapter.Result.Pending -> {
                stateView.setOnClickListener(null)
                null
            }
            is CourseContentAdapter.Result.Failure -> {
                stateView.setOnClickListener(retryClickListener)
                uploadErrorIcon
            }
        }
        // The spinner runs only for Empty; the isRunning checks keep repeated binds from
        // restarting or re-ending it.
        loadingAnimator.run {
            if (uploadingState == CourseContentAdapter.Result.Empty) {
                if (!isRunning) {
                    start()
                }
            } else {
                if (isRunning) {
                    end()
                }
            }
        }
        Glide.with(stateView).load(drawableId).into(stateView)
    }

    protected fun clearUploadingState() {
        loadingAnimator.end()
        Glide.with(stateView).load(null as String?).into(stateView)
    }

    /**
     * These must stay above popupWindow, whose initializer reads them, because property
     * initializers run in declaration order.
     */
    private val popupWidth = 52.dpToPxRounded()

    private val popupHeight = 34.dpToPxRounded()

    private val popupWindow = AppCompatImageView(itemView.context).apply {
        Glide.with(this).load(R.drawable.easy_create_course_popup_window_delete).into(this)
    }.let {
        PopupWindow(it, popupWidth, popupHeight).apply {
            isOutsideTouchable = true
        }
    }

    fun showDeleteMenu(anchor: View, onDeleteButtonClickListener: View.OnClickListener) {
        // Replaced on every call so the single popup of this holder fires the latest callback; it
        // dismisses before calling back.
        popupWindow.contentView.setOnClickListener {
            popupWindow.dismiss()
            onDeleteButtonClickListener.onClick(it)
        }

        // x centers the popup on the anchor and y lifts it just above the anchor. With a 200px
        // anchor and a 104px popup, x is (200 - 104) / 2 = 48, and y moves up by the anchor's
        // height plus the popup's.
        popupWindow.showAsDropDown(anchor, (anchor.measuredWidth - popupWidth) / 2, -(anchor.measuredHeight + popupHeight))
    }

    abstract val stateView: AppCompatImageView
}
