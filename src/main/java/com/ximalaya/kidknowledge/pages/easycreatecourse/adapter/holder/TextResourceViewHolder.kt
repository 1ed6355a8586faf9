/*
 * Shows one text resource row: it inflates the item layout, loads an icon through
 * BaseResourceViewHolder.loadImage, and sets the text, a red hint dot and an upload-state icon.
 * bind passes fixed defaults to bindWithActions, which does all the binding. reset clears the
 * upload state and the views so a reused holder shows nothing left over from its last item.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.base.CourseContentAdapter

open class TextResourceViewHolder(context: Context, container: ViewGroup?)
    : BaseResourceViewHolder(LayoutInflater.from(context).inflate(R.layout.easy_create_course_item_text_resource, container, false)) {

    private val icon = itemView.findViewById<AppCompatImageView>(R.id.appCompatImageViewIcon)!!

    /**
     * Returns the same view as the private icon field, so callers can reach it from outside.
     */
    fun getLoadingAnimator2(): AppCompatImageView = icon

    val content = itemView.findViewById<AppCompatTextView>(R.id.appCompatTextViewContent)!!
    val redPoint = itemView.findViewById<AppCompatImageView>(R.id.appCompatImageViewRedPoint)!!
    val uploadingIcon = itemView.findViewById<AppCompatImageView>(R.id.appCompatImageViewUploadingState)!!

    /**
     * Overrides the base holder's state view with the upload-state icon.
     */
    override val stateView: AppCompatImageView
        get() = uploadingIcon

    fun bind(
        path: String?,
        resourceType: Int?,
        text: String?
    ) {
        // Defaults are a Success upload state, a hidden hint dot, and no delete or click handlers.
        bindWithActions(
            path,
            resourceType,
            text,
            CourseContentAdapter.Result.Success,
            false,
            null,
            null
        )
    }

    fun bindWithActions(
        path: String?,
        resourceType: Int?,
        text: String?,
        uploadingState: CourseContentAdapter.Result,
        showNeedAudioDataHintState: Boolean,
        onDelete: ((view: View) -> Unit)?,
        onClick: View.OnClickListener?
    ) {

        bindUploadingView(uploadingState, onClick)

        // The listener is set again on every bind, so it always captures the current onDelete.
        content.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                // Returning false leaves the long press unconsumed when long press is turned off.
                if (!isLongPressEnabled) return false

                // The menu is anchored to the text view; if onDelete is null, tapping the menu
                // item does nothing.
                showDeleteMenu(content, View.OnClickListener { onDelete?.invoke(it) })
                return true
            }
        })

        BaseResourceViewHolder.loadImage(icon, resourceType, path)
        content.text = text
        // INVISIBLE hides the dot but keeps its layout space.
        redPoint.visibility = if (showNeedAudioDataHintState) View.VISIBLE else View.INVISIBLE
    }

    fun reset() {
        clearUploadingState()
        itemView.setOnLongClickListener(null)
        icon.setImageDrawable(null)
        content.text = null
    }
}
