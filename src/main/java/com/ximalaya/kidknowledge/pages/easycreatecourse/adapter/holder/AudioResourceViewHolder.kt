/*
 * Builds and binds a RecyclerView row for one audio resource: a left thumbnail or page badge, an
 * AudioItemView for playback, an upload-state icon and a red dot. The companion factory builds the
 * item view before the holder exists. The holder then finds the AudioItemView again as the first
 * child of the content frame. bindAudio passes the upload state to the base class first, then
 * fills the image, timing values and callbacks. unbind stops the upload animation and clears the
 * icon.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView

import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.base.CourseContentAdapter
import com.ximalaya.kidknowledge.utils.dpToPxRounded
import com.ximalaya.kidknowledge.views.easycreatecourse.AudioItemView
import com.ximalaya.kidknowledge.views.easycreatecourse.PageBadgeDrawable

import kotlinx.android.synthetic.main.easy_create_course_layout_base_resource_item.view.*

open class AudioResourceViewHolder(context: Context, container: ViewGroup?) : BaseResourceViewHolder(createItemView(context, container)) {

    companion object {

        /**
         * Lives in the companion because it runs as the superclass constructor argument, before
         * any instance member can be used.
         */
        private fun createItemView(context: Context, container: ViewGroup?): View {
            return LayoutInflater.from(context).inflate(R.layout.easy_create_course_layout_base_resource_item, container, false).apply {
                appCompatImageViewLeft.setImageDrawable(PageBadgeDrawable().apply {
                    pageNumber = 1
                })
                with(AudioItemView(context)) {
                    // The audio view gets its own content width and a fixed 34dp height inside the
                    // content frame.
                    val params = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 34.dpToPxRounded())
                    this@apply.frameLayoutContent.addView(this, params)
                }
                // Replaces whatever params inflation gave, so the row spans the parent's width
                // even when container is null.
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
    }

    // Relies on createItemView having added the AudioItemView as child 0; any other first child
    // makes this cast throw.
    val audioItemView: AudioItemView = itemView.frameLayoutContent.getChildAt(0) as AudioItemView

    val redPointView = itemView.appCompatImageViewRedPoint!!

    val uploadingStateView = itemView.appCompatImageViewUploadingState

    val imageViewLeft = itemView.imageViewLeft

    override val stateView: AppCompatImageView
        get() = uploadingStateView

    /**
     * 音频部分
     */
    fun bindAudio(imageUrl: String?, pageNumber: Int?, maxDurationMSec: Long, currentTimeMSec: Long, durationMSec: Long,
                  viewState: AudioItemView.AudioItemState, uploadingState: CourseContentAdapter.Result,
                  onDeleteClick: ((View) -> Unit)?,
                  onPlayButtonClick: (() -> Boolean)?,
                  onStopButtonClick: (() -> Unit)?,
                  retryClickListener: View.OnClickListener?,
                  redPointVisible: Boolean) {
        bindUploadingView(uploadingState, retryClickListener)
        loadImage(imageViewLeft, pageNumber, imageUrl)
        // 计算值设置
        audioItemView.maxDurationMSec = maxDurationMSec
        audioItemView.currentTimeMSec = currentTimeMSec
        audioItemView.durationMSec = durationMSec
        audioItemView.state = viewState
        // 回调设置
        audioItemView.onStopButtonClickListener = onStopButtonClick
        audioItemView.onPlayButtonClickListener = onPlayButtonClick
        audioItemView.setOnLongClickListener {
            // Returning false leaves the long press unconsumed when the base holder disables it.
            if (!isLongPressEnabled) {
                return@setOnLongClickListener false
            }
            // The delete menu is anchored on the audio view and forwards the tapped view to
            // onDeleteClick, if one was given.
            showDeleteMenu(audioItemView, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onDeleteClick?.invoke(v!!)
                }
            })
            return@setOnLongClickListener true
        }
        // INVISIBLE rather than GONE keeps the dot's space, so the row layout does not shift.
        redPointView.visibility = if (redPointVisible) View.VISIBLE else View.INVISIBLE
    }

    fun unbind() {
        clearUploadingState()
        itemView.setOnLongClickListener(null)
    }
}
