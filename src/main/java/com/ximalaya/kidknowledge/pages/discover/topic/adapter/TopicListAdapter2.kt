/*
 * Shows topics in a RecyclerView with a footer row. Each element of items is either a Topic, drawn
 * with a cover image and name, or any other TopicListItem, drawn with the end layout.
 * getItemViewType picks the type from the element's class, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills only topic rows. A tap on a topic row calls
 * onItemClickListener with the topic and the position it had when bound.
 */
package com.ximalaya.kidknowledge.pages.discover.topic.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.topic.Topic
import com.ximalaya.kidknowledge.bean.topic.TopicListItem
import com.ximalaya.kidknowledge.widgets.ShapedImageView

class TopicListAdapter2 : RecyclerView.Adapter<TopicListAdapter2.BaseViewHolder>() {

    companion object {
        const val VIEW_TYPE_TOPIC = 1
        const val VIEW_TYPE_END = 2
    }

    /**
     * Read at each bind, so a listener set later only reaches rows bound afterwards. Null leaves
     * topic rows with no click handler.
     */
    var onItemClickListener: ((topic: Topic, position: Int) -> Unit)? = null
    /**
     * A plain property, so assigning a new list does not notify the adapter. The caller must call
     * a notify method afterwards.
     */
    var items: List<TopicListItem> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return createTopicViewHolder(parent, viewType)
    }

    fun createTopicViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder: TopicListAdapter2.BaseViewHolder
        // Any type other than VIEW_TYPE_TOPIC gets the end layout, so an unknown type still yields
        // a holder.
        if (viewType != VIEW_TYPE_TOPIC) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_study_list_end, parent, false)
            holder = EndViewHolder(view)

        } else {
            val topicView = LayoutInflater.from(parent.context).inflate(R.layout.topic_layout_item_topic, parent, false)
            holder = TopicViewHolder(topicView)
        }
        return holder
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        bindTopicViewHolder(holder, position)
    }

    fun bindTopicViewHolder(holderTopic: BaseViewHolder, position: Int) {
        val topicListItem = items[position]

        // All three checks must hold, so end rows and mismatched holders stay unbound.
        if (getItemViewType(position) == VIEW_TYPE_TOPIC && topicListItem is Topic && holderTopic is TopicViewHolder) {
            holderTopic.bindTopic(topicListItem, position, onItemClickListener)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return if (item is Topic) VIEW_TYPE_TOPIC else VIEW_TYPE_END
    }

    override fun getItemCount(): Int = items.size

    open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class EndViewHolder(itemView: View) : BaseViewHolder(itemView)

    class TopicViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val coverImage: ShapedImageView
        private val textViewName: AppCompatTextView

        init {
            coverImage = itemView.findViewById(R.id.appCompatImageViewTopicCover)
            textViewName = itemView.findViewById(R.id.textViewTopicName)
        }

        fun bindTopic(topic: Topic, position: Int, listener: ((topic: Topic, position: Int) -> Unit)?) {
            // Glide shows the grey placeholder color until the cover arrives and drops this view's
            // earlier request when the holder is rebound.
            Glide.with(itemView).load(topic.coverUrl).apply(RequestOptions.placeholderOf(R.color.color_E3E4E4)).into(coverImage)
            textViewName.text = topic.name

            // The handler is reset on every bind because holders are recycled. Without clearing
            // it, a reused view would still report the topic it showed before.
            if (listener != null) {
                itemView.setOnClickListener {
                    listener(topic, position)
                }
            } else {
                itemView.setOnClickListener(null)
            }
        }
    }
}
