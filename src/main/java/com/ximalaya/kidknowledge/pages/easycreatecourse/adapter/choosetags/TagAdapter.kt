/*
 * Shows a nullable list of Tag items as centred, single-line text views built in code, and styles
 * each one as selected or default. onBindViewHolder looks up the tag, asks the subclass through
 * isTagSelected, and hands the row its text, colours and the current click callback. A click runs
 * that callback and then redraws the clicked row, which calls isTagSelected again, so a subclass
 * that changes its selection inside the callback sees the new state drawn.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.choosetags

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.easycreatecourse.Tag

abstract class TagAdapter constructor(var tags: List<Tag>? = null) :
    RecyclerView.Adapter<TagAdapter.TagViewHolder>() {

    companion object {
        private val selectedBackgroundRes = R.drawable.easy_create_course_bg_tag_selected
        private val defaultBackgroundRes = R.drawable.easy_create_course_bg_tag_default
        private val selectedTextColor = Color.parseColor("#0084FF")
        private val defaultTextColor = Color.parseColor("#7D8182")
    }

    /**
     * Read at bind time, so a new callback reaches only rows bound after it is set.
     */
    var onTagClickListener: ((Tag) -> Unit)? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): TagViewHolder {
        return TagViewHolder(viewGroup.context)
    }

    override fun getItemCount(): Int = tags?.size ?: 0

    override fun onBindViewHolder(viewHolder: TagViewHolder, position: Int) {
        // With a null list getItemCount is 0, so this throw guards a bind that should not happen;
        // an index past a non-null list fails inside get instead.
        val item = tags?.get(position) ?: throw IllegalArgumentException("Wrong index of tag.")
        viewHolder.bind(item, position, isTagSelected(item), onTagClickListener)
    }

    /**
     * Called on every bind. It always receives the bound, non-null tag.
     */
    abstract fun isTagSelected(tag: Tag?): Boolean

    /**
     * Inner so that a click can call notifyItemChanged on the enclosing adapter.
     */
    inner class TagViewHolder constructor(context: Context) :
        RecyclerView.ViewHolder(AppCompatTextView(context).apply {
            this.textAlignment = View.TEXT_ALIGNMENT_CENTER
            this.maxLines = 1
            this.ellipsize = TextUtils.TruncateAt.END
            this.gravity = Gravity.CENTER
        }) {

        fun bind(tag: Tag, position: Int, selected: Boolean, onTagClick: ((Tag) -> Unit)?) {
            val backgroundRes = selected.let {
                if (it) {
                    selectedBackgroundRes
                } else {
                    defaultBackgroundRes
                }
            }
            val textColor = selected.let {
                if (it) {
                    selectedTextColor
                } else {
                    defaultTextColor
                }
            }
            itemView.setBackgroundResource(backgroundRes)
            (itemView as? AppCompatTextView)?.apply {
                this.setTextColor(textColor)
                this.text = tag.name
            }
            // Clearing the listener keeps a recycled view from firing the callback for the tag it
            // showed before.
            if(onTagClick == null){
                itemView.setOnClickListener(null)
            }else{
                itemView.setOnClickListener {
                    onTagClick.invoke(tag)
                    // Uses the position captured at bind time to redraw this row with the updated
                    // selection.
                    notifyItemChanged(position)
                }
            }
        }

        // Restores the default background and text colour and drops the click listener. The text
        // is left as it was.
        fun reset() {
            itemView.setBackgroundResource(R.drawable.easy_create_course_bg_tag_default)
            (itemView as? AppCompatTextView)?.apply {
                this.setTextColor(defaultTextColor)
            }
            itemView.setOnClickListener(null)
        }
    }

}
