/*
 * Binds a RecyclerView row for one image resource, with a thumbnail or page badge, an
 * ImageResourceView, an upload-state icon and a red dot. Subclasses must supply activity and
 * imageUrls; a tap uses them to open ImagePreviewActivity at the tapped image. The three bind
 * entry points each fix a different set of flags and delegate to bindImageDetailed. That method
 * applies the upload state through the base class, then the image, click, display state, red dot
 * and long-press delete. unbind clears the upload state and returns the view to loading.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.holder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView

import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.base.CourseContentAdapter
import com.ximalaya.kidknowledge.views.easycreatecourse.ImageResourceView
import com.ximalaya.ting.android.kidknowledge.imagepicker.preview.ImagePreviewActivity

import kotlinx.android.synthetic.main.easy_create_course_item_image_resource.view.*

/**
 * 必须设置activity和imageUrls
 */
abstract class ImageResourceViewHolder(context: Context, container: ViewGroup?) : BaseResourceViewHolder(LayoutInflater.from(context).inflate(R.layout.easy_create_course_item_image_resource, container, false)) {

    abstract val activity: Activity?

    abstract val imageUrls: Array<String>?

    val imageView: AppCompatImageView = itemView.appCompatImageView!!

    val imageResourceView: ImageResourceView = itemView.imageResourceView!!

    val redPointView: AppCompatImageView = itemView.appCompatImageViewRedPoint!!

    val uploadingStateView: AppCompatImageView = itemView.appCompatImageViewUploadingState!!

    override val stateView: AppCompatImageView
        get() = uploadingStateView

    /**
     * @param onDeleteClick 已经框定需要删除的内容，只需告诉上层何时执行删除逻辑
     */
    fun bindImageWithState(imageUrl: String?, pageNumber: Int?, uploadingState: CourseContentAdapter.Result, imageUri: Uri?,
                           onDeleteClick: ((View) -> Unit)?, retryClickListener: View.OnClickListener?) {
        // Upload-state variant: the image display is neither loading nor failed, and the red dot
        // stays hidden.
        bindImageDetailed(imageUrl, pageNumber, uploadingState, imageUri, false,
                false, false, onDeleteClick, retryClickListener)
    }

    /**
     * 此数字资源的状态是成功态，不支持红点提示
     */
    fun bindImage(imageUrl: String?, pageNumber: Int?, imageUri: Uri?, isLoading: Boolean, isFailed: Boolean) {
        // Forces Success, so no upload icon or retry appears. With no delete callback, a long
        // press still opens the menu, which then only dismisses.
        bindImageDetailed(imageUrl, pageNumber, CourseContentAdapter.Result.Success, imageUri,
                isLoading, isFailed, false, null, null)
    }

    fun bindImageWithActions(imageUrl: String?, pageNumber: Int?, resourceUploadingState: CourseContentAdapter.Result, imageUri: Uri?,
                             showRedPoint:Boolean, onDeleteClick: ((View) -> Unit)?, retryClickListener: View.OnClickListener?) {
        // Same as bindImageWithState, except the caller decides whether the red dot shows.
        bindImageDetailed(imageUrl, pageNumber, resourceUploadingState, imageUri, false, false, showRedPoint, onDeleteClick, retryClickListener)
    }

    fun bindImageDetailed(imageUrl: String?, pageNumber: Int?, uploadingState: CourseContentAdapter.Result, imageUri: Uri?,
                          isLoading: Boolean, isFailed: Boolean, showRedPoint: Boolean,
                          onDeleteClick: ((View) -> Unit)?, retryClickListener: View.OnClickListener?) {
        bindUploadingView(uploadingState, retryClickListener)
        loadImage(imageView, pageNumber, imageUrl)
        imageResourceView.setImageUri(imageUri)
        imageResourceView.setOnClickListener {
            // A missing activity, URL list or imageUri makes the tap do nothing.
            val activity = this.activity ?: return@setOnClickListener
            val urls = this.imageUrls ?: return@setOnClickListener
            val url = imageUri?.toString() ?: return@setOnClickListener
            // 使用uri和url相同，这个地方需要注意
            val urlPosition = urls.indexOfFirst { it == url }
            Intent(activity, ImagePreviewActivity::class.java).let {
                it.putExtra("IntentExtKeyStrArrImageUrls", urls)
                it.putExtra("IntentExtKeyIntCurrentIndex", urlPosition)
                activity.startActivity(it)
            }
        }
        // Failure takes precedence over loading, so when isFailed and isLoading are both true the
        // view shows retry.
        if (isFailed) {
            imageResourceView.showRetry()
        } else if (isLoading) {
            imageResourceView.showLoading()
        } else {
            imageResourceView.showImageDisplay()
        }
        redPointView.visibility = if (showRedPoint) View.VISIBLE else View.INVISIBLE
        // Set on imageResourceView, the same view the menu anchors to; returning false when
        // disabled leaves the long press unconsumed.
        imageResourceView.setOnLongClickListener {
            if (!isLongPressEnabled) {
                return@setOnLongClickListener false
            }
            showDeleteMenu(imageResourceView, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onDeleteClick?.invoke(v!!)
                }
            })
            return@setOnLongClickListener true
        }
    }

    fun unbind() {
        clearUploadingState()
        // Resets the display to loading so a recycled row shows no stale image state before the
        // next bind.
        imageResourceView.showLoading()
        itemView.setOnLongClickListener(null)
    }
}
