/*
 * Binds each ClassBeanV2 into an inflated item_classv2 row: onCreateViewHolder inflates the row
 * and the ViewHolder looks up its four views once, then onBindViewHolder fills them with the class
 * name, intro, member count and a Glide-loaded cover and forwards row taps to onItemClickListener.
 */
package com.ximalaya.kidknowledge.pages.discover.classes.classlist

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.classes.classesV2.ClassBeanV2
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder

class ClassListAdapter(var activity: Activity) : BaseItemViewBinder<ClassBeanV2, ClassListAdapter.ViewHolder>() {
    var onItemClickListener:((ClassBeanV2)->Unit)? = null

    override fun onBindViewHolder(vh: ViewHolder, item: ClassBeanV2) {
        super.onBindViewHolder(vh, item)
        vh.nameView?.text = item.className
        vh.introView?.text = item.intro
        // The count is appended to the fixed prefix, e.g. a studentCount of 12 shows as 成员12.
        vh.memberCountView?.text = "成员" + item.studentCount
        // Glide.with(activity) ties the request to the activity's lifecycle, and the grey colour
        // resource fills the view until the image arrives.
        vh.coverView?.let {
            // load the cover image into the view
            Glide.with(activity)
                .load(item.cover)
                .apply(RequestOptions().placeholder(R.color.color_E3E4E4))
                .into(it)
        }

        // Set again on every bind so a recycled row reports the item it now shows; the listener is
        // read at tap time, so it may be assigned after binding.
        vh.itemView.setOnClickListener {
            onItemClickListener?.invoke(item)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_classv2, parent, false))
    }

    class ViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        var rootView = itemview
        /**
         * Each lookup is nullable, so a layout without that id makes the matching bind step a
         * no-op.
         */
        var nameView: TextView? = rootView.findViewById<TextView>(R.id.tvClassName)
        var introView: TextView? = rootView.findViewById<TextView>(R.id.tvIntro)
        var memberCountView: TextView? = rootView.findViewById<TextView>(R.id.tvMember)
        var coverView: ImageView? = rootView.findViewById<ImageView>(R.id.ivCover)
    }
}
