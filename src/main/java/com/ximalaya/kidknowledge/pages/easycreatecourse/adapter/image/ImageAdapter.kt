/*
 * Pages through image URLs in a RecyclerView, showing each in a zoomable
 * SubsamplingScaleImageView. Every view holder owns a MutableLiveData of its URL, observed with
 * the fragment as lifecycle owner. Binding writes the URL, and the observer downloads it through
 * Glide as a file and hands that file to the view. LiveData delivers only to active observers, so
 * loads run while the fragment is at least started, and only the latest URL arrives once it
 * becomes active again.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.image

import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

import java.io.File

internal class ImageAdapter(fragmentBindTo: Fragment, orgImgSources: Array<String>? = null) :
    RecyclerView.Adapter<ImageAdapter.ImageViewHolder>(
) {
    var onItemClickListener: ((View, Int) -> Unit)? = null

    val fragment: Fragment = fragmentBindTo

    var imageUrls: Array<String>? = orgImgSources

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        // clear then bind emits null followed by the URL on the same LiveData; setValue must run
        // on the main thread.
        holder.clear()
        holder.bind(imageUrls?.get(position), View.OnClickListener {
            onItemClickListener?.invoke(holder.itemView, position)
        })
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): ImageViewHolder {
        // Built in code with no layout file; this view is the item view itself, which the
        // imageView getter casts back.
        val imageView = SubsamplingScaleImageView(viewGroup.context)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return ImageViewHolder(fragment, imageView)
    }

    override fun getItemCount(): Int {
        return imageUrls?.size ?: 0
    }

    class ImageViewHolder(fragmentBindTo: Fragment, itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val fragment = fragmentBindTo

        /**
         * Null if itemView is not a SubsamplingScaleImageView; onCreateViewHolder always passes
         * one.
         */
        val imageView: SubsamplingScaleImageView?
            get() = itemView as? SubsamplingScaleImageView

        private val urlLiveData = MutableLiveData<String>()

        init {
            // Loads each new url as a file and hands it to the scale image view
            urlLiveData.observe(fragment, Observer<String> {
                imageView?.let { imageView->
                    Glide.with(imageView)
                        .asFile()
                        .load(it)
                        .into(object : CustomViewTarget<SubsamplingScaleImageView, File>(imageView) {
                            override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                                // The view decodes from the local file URI itself, so Glide only
                                // downloads the file and does not decode a bitmap.
                                imageView.setImage(ImageSource.uri(Uri.fromFile(resource)))
                            }

                            override fun onLoadFailed(placeholder: Drawable?) {
                            }

                            override fun onResourceCleared(placeholder: Drawable?) {
                            }
                        })
                }
            })
        }

        fun clear() {
            urlLiveData.setValue(null)
            itemView.setOnClickListener(null)
        }

        fun bind(imageUrl: String?, onClickListener: View.OnClickListener) {
            urlLiveData.setValue(imageUrl)
            itemView.setOnClickListener(onClickListener)
        }
    }
}
