/*
 * Binds the dismissible entrance row in a multitype list. Each holder inflates the entrance layout
 * and looks up its close icon, and binding wires that icon to the owner's onClick callback. The
 * item carries no data.
 */
package com.ximalaya.kidknowledge.pages.discover.inner.kt

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.R
import me.drakeet.multitype.ItemViewBinder

class EasyCourseEntranceBinder : ItemViewBinder<EasyCourseEntrance, EasyCourseEntranceBinder.EntranceViewHolder>() {

    private var onCloseClick: (() -> Unit)? = null

    /**
     * Public face of the private onCloseClick field; it is read at click time, so a callback set
     * after binding still takes effect.
     */
    var onClick: (() -> Unit)?
        get() {
            return onCloseClick
        }
        set(value) {
            onCloseClick = value
        }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): EntranceViewHolder {
        val view = inflater.inflate(R.layout.layout_easy_course_entrance, parent, false)

        return EntranceViewHolder(view)
    }

    override fun onBindViewHolder(holder: EntranceViewHolder, item: EasyCourseEntrance) {

        holder.closeIcon.setOnClickListener {
            onClick?.invoke()
        }
    }

    class EntranceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val closeIcon: ImageView = itemView.findViewById<ImageView>(R.id.ivClose)!!
    }
}
