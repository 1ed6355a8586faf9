/*
 * Feeds a RecyclerView with a topic page built from two lists: flat content items (header,
 * courses, books, end entries) and groups whose title rows sit between them. Assigning either list
 * rebuilds two maps from adapter row to group index or item index, and the row count is the sum of
 * both list sizes. getItemViewType picks a layout from those maps and leaves the resolved indices
 * in shared fields, which bindViewHolder reads straight after calling it to hand the right bean to
 * one of the inner holders. The holders fill text and Glide images and forward clicks through
 * onItemClickListener.
 */
package com.ximalaya.kidknowledge.pages.discover.topic.adapter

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
import com.ximalaya.kidknowledge.bean.MediaType
import com.ximalaya.kidknowledge.bean.topic.TopicBaseItem
import com.ximalaya.kidknowledge.bean.topic.TopicContentBook
import com.ximalaya.kidknowledge.bean.topic.TopicContentCourse
import com.ximalaya.kidknowledge.bean.topic.TopicEnd
import com.ximalaya.kidknowledge.bean.topic.TopicGroup
import com.ximalaya.kidknowledge.bean.topic.TopicHeader
import com.ximalaya.kidknowledge.bean.topic.TopicListItem
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils
import java.util.Locale
import java.util.concurrent.TimeUnit

class TopicListAdapter constructor(val activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type ids returned by getItemViewType and matched in createViewHolderForType.
     */
    companion object {
        const val TYPE_COURSE = 1
        const val TYPE_BOOK = 2
        const val TYPE_HEADER = 3
        const val TYPE_END = 4
        const val TYPE_GROUP = 5
    }

    /**
     * Assigning this rebuilds both maps using the current items as well, so whichever list is set
     * last yields the mapping that matches both.
     */
    var groups: List<TopicGroup> = ArrayList()
        set(value) {
            field = value
            mapPositions()
        }
    var items: List<TopicListItem> = ArrayList()
        set(value) {
            field = value
            mapPositions()
        }

    var onItemClickListener: ((Int, TopicBaseItem) -> Unit)? = null
    var onHeaderClickListener: ((TopicHeader, Boolean) -> Unit)? = null

    /**
     * Scratch indices written by getItemViewType and read by bindViewHolder right after; they
     * describe only the last row asked about.
     */
    var groupIndex = 0
    var itemIndex = 0
    var extraIndex = 0

    /**
     * Keys are title rows; values index into groups.
     */
    val positionToGroupIndex: MutableMap<Int, Int> = HashMap()

    /**
     * Every non-title row below itemCount, mapped in row order to the next index in items.
     */
    var positionToItemIndex: MutableMap<Int, Int> = HashMap()

    /**
     * Refills both maps from the group sizes. Row 0 is the header, each group takes its title row
     * and then sourceCount rows, and every other row is the next item. For example, groups with
     * sourceCount 2 and 1 put titles at rows 1 and 4, and rows 0, 2, 3 and 5 get items 0 to 3.
     */
    private fun mapPositions() {
        positionToGroupIndex.clear()
        positionToItemIndex.clear()
        var titleRow = 1
        groups.forEachIndexed { index, group ->
            positionToGroupIndex[titleRow] = index
            titleRow += group.sourceCount + 1
        }
        var index = 0
        // Rows past the last group's content still get items, so extra entries follow the groups;
        // with sourceCount 2 and 1 and five items, row 6 takes item 4.
        for (position in 0 until itemCount) {
            if (!positionToGroupIndex.containsKey(position)) positionToItemIndex[position] = index++
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createViewHolderForType(parent, viewType)
    }

    /**
     * One title row per group plus one row per item; the maps line rows up with items only when
     * items holds the header and every group's content rows in order.
     */
    override fun getItemCount(): Int = items.size + groups.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as BaseViewHolder, position)
    }

    /**
     * 返回布局类型，并记录该位置对应的分组下标和条目下标
     */
    override fun getItemViewType(position: Int): Int {
        // Row 0 is reported as the header whatever item sits there, and binding then reads
        // items[0]; both indices are reset so values from an earlier row are not reused.
        if (groups.isNotEmpty()) {
            if (position == 0) {
                groupIndex = 0
                itemIndex = 0
                return TYPE_HEADER
            } else if (position == 1) {
                groupIndex = 0
                itemIndex = 0
                return TYPE_GROUP
            } else if (positionToGroupIndex.containsKey(position)) {
                groupIndex = positionToGroupIndex.get(position)!!
                return TYPE_GROUP
            } else {
                // Items may themselves be groups or headers, so the type comes from the item's
                // class; any other class falls back to the course layout.
                itemIndex = positionToItemIndex.get(position)!!
                val item = items[itemIndex]
                return when (item) {
                    is TopicGroup -> TYPE_GROUP
                    is TopicContentCourse -> TYPE_COURSE
                    is TopicContentBook -> TYPE_BOOK
                    is TopicHeader -> TYPE_HEADER
                    is TopicEnd -> TYPE_END
                    else -> TYPE_COURSE
                }
            }
        } else {
            // Without groups the row is the item index itself, e.g. row 3 binds items[3].
            itemIndex = position
            val item = items[itemIndex]
            return when (item) {
                is TopicGroup -> TYPE_GROUP
                is TopicContentCourse -> TYPE_COURSE
                is TopicContentBook -> TYPE_BOOK
                is TopicHeader -> TYPE_HEADER
                is TopicEnd -> TYPE_END
                else -> TYPE_COURSE
            }
        }
    }

    /**
     * 根据布局类型实例化ViewHolder
     */
    fun createViewHolderForType(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // TYPE_END and any other type get a CourseViewHolder over the end layout; bindViewHolder
        // has no case for TYPE_END, so that row is only inflated.
        return when (viewType) {
            TYPE_HEADER -> HeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.topic_layout_item_header, parent, false))
            TYPE_GROUP -> TitleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.topic_layout_item_titl, parent, false))
            TYPE_COURSE -> CourseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.topic_layout_item_course, parent, false))
            TYPE_BOOK -> BookViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.topic_layout_item_book, parent, false))
            else -> CourseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_study_list_end, parent, false))
        }
    }

    /**
     * 绑定数据
     */
    fun bindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        // Called again here so itemIndex and groupIndex describe this row; reading them before
        // this call would bind whatever row was asked about last.
        when (getItemViewType(position)) {
            TYPE_HEADER -> {
                val item = items[itemIndex]
                // When the bean's class and the holder's class disagree, nothing is bound and the
                // views keep their earlier content.
                if (item is TopicHeader && viewHolder is HeaderViewHolder) {
                    viewHolder.bindHeader(item, itemIndex)
                }
            }
            TYPE_COURSE -> {
                val item = items[itemIndex]
                if (item is TopicContentCourse && viewHolder is CourseViewHolder) {
                    viewHolder.bindCourse(item, itemIndex)
                }
            }
            TYPE_BOOK -> {
                val item = items[itemIndex]
                if (item is TopicContentBook && viewHolder is BookViewHolder) {
                    viewHolder.bindBook(item, itemIndex)
                }
            }
            TYPE_GROUP -> {
                // A title row from the maps uses groups[groupIndex], while a TopicGroup found
                // inside items uses items[itemIndex]; with groups of sourceCount 2 and 1, row 4
                // binds groups[1].
                val item = if (groups.isNotEmpty() && (position < 2 || positionToGroupIndex.containsKey(position))) groups[groupIndex] else items[itemIndex]
                if (item is TopicGroup && viewHolder is TitleViewHolder) {
                    viewHolder.bindGroup(item, itemIndex)
                }
            }
            else -> {

            }
        }
    }

    open class BaseViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Looks up the views shared by the header, course and book layouts once, when the holder is
     * created, so each bind only sets values.
     */
    open class ContentViewHolder constructor(itemView: View) : BaseViewHolder(itemView) {
        protected val titleView = itemView.findViewById<TextView>(R.id.appCompatTextViewTitle)
        protected val coverView = itemView.findViewById<ImageView>(R.id.cover)
        protected val descriptionView = itemView.findViewById<TextView>(R.id.description)
    }

    inner class CourseViewHolder constructor(itemView: View) : ContentViewHolder(itemView) {
        private val lecturerView = itemView.findViewById<TextView>(R.id.appCompatTextViewLecturer)
        private val totalCountView = itemView.findViewById<TextView>(R.id.appCompatTextViewTotalCount)
        private val progressView = itemView.findViewById<TextView>(R.id.appCompatImageViewProgress)
        private val courseTypeView = itemView.findViewById<ImageView>(R.id.imageViewCourseType)

        fun bindCourse(item: TopicContentCourse, position: Int) {
            titleView.text = item.name
            // An empty lecturer shows only the intro, an empty intro only the lecturer, otherwise
            // both are joined with " | "; if both are empty the first branch shows an empty
            // string.
            if (item.lecturer == "") {
                lecturerView.text = item.lecturerIntro
            } else if (item.lecturerIntro == "") {
                lecturerView.text = item.lecturer
            } else {
                lecturerView.text = item.lecturer + " | " + item.lecturerIntro
            }
            totalCountView.text = "共" + item.totalCount + "集"
            descriptionView.text = item.description
            // Glide.with(activity) ties both loads to the activity's lifecycle; the cover shows
            // the placeholder colour until its image arrives.
            Glide.with(activity).load(MediaType.getMediaTypeDrawableRes(item.mediaType)).into(courseTypeView)
            Glide.with(activity).load(item.coverUrl).apply(RequestOptions.placeholderOf(R.color.color_E3E4E6)).into(coverView)
            if (item.isSubscribe == true) {
                progressView.visibility = View.VISIBLE
                // toInt() drops any fraction, so a progress of 42.7 becomes 42 and reads 已学习 42%,
                // where %% prints a literal percent sign; 0 and 100 get fixed labels.
                when (item.progress.toInt()) {
                    in 1..99 -> {
                        progressView.text = String.format(Locale.getDefault(), "已学习 %d%%", item.progress.toInt())
                    }
                    0 -> {
                        progressView.text = "未学习"
                    }
                    100 -> {
                        progressView.text = "已学完"
                    }
                }
            } else {
                // INVISIBLE rather than GONE keeps the space the label takes, so subscribed and
                // unsubscribed rows share one layout.
                progressView.visibility = View.INVISIBLE
            }
            // Replaced on every bind so a recycled view reports this row's item; position is the
            // index into items, not the adapter row, and the listener field is read when the click
            // happens.
            itemView.setOnClickListener {
                onItemClickListener?.invoke(position, item)
            }
        }
    }

    inner class BookViewHolder constructor(itemView: View) : ContentViewHolder(itemView) {
        private val lecturerView = itemView.findViewById<TextView>(R.id.appCompatTextViewLecturer)
        private val durationView = itemView.findViewById<TextView>(R.id.appCompatTextViewDuration)
        private val progressView = itemView.findViewById<TextView>(R.id.appCompatImageViewProgress)
        fun bindBook(item: TopicContentBook, position: Int) {
            titleView.text = item.name
            lecturerView.text = item.lecturer + " 领读"
            // The duration is passed as a count of seconds.
            durationView.text = "时长 " + TextFormatUtils.formatDuration(item.duration, TimeUnit.SECONDS)
            descriptionView.text = item.description
            Glide.with(activity).load(item.coverUrl).apply(RequestOptions.placeholderOf(R.color.color_E3E4E6)).into(coverView)
            // Same progress labels and hidden state as the course row.
            if (item.isSubscribe == true) {
                progressView.visibility = View.VISIBLE
                when (item.progress.toInt()) {
                    in 1..99 -> {
                        progressView.text = String.format(Locale.getDefault(), "已学习 %d%%", item.progress.toInt())
                    }
                    0 -> {
                        progressView.text = "未学习"
                    }
                    100 -> {
                        progressView.text = "已学完"
                    }
                }
            } else {
                progressView.visibility = View.INVISIBLE
            }
            // As with courses, the item index and this item go to whatever listener is set at
            // click time.
            itemView.setOnClickListener {
                onItemClickListener?.invoke(position, item)
            }
        }
    }

    inner class HeaderViewHolder constructor(itemView: View) : ContentViewHolder(itemView) {
        /**
         * Only description and cover are filled; the inherited titleView is not touched and no
         * click listener is attached.
         */
        fun bindHeader(item: TopicHeader, position: Int) {
            descriptionView.text = item.description
            Glide.with(activity).load(item.coverUrl).apply(RequestOptions.placeholderOf(R.color.color_E3E4E6)).into(coverView)
        }
    }

    inner class TitleViewHolder constructor(itemView: View) : BaseViewHolder(itemView) {
        protected val titleView = itemView.findViewById<TextView>(R.id.topic_title)

        fun bindGroup(item: TopicGroup, position: Int) {
            // Both branches set visibility because holders are recycled: a title hidden for a
            // nameless group must be shown again when the holder is reused for a named one.
            if (item.name == null || item.name == "") {
                titleView.visibility = View.GONE
            } else {
                titleView.visibility = View.VISIBLE
                titleView.text = item.name
            }
        }
    }
}
