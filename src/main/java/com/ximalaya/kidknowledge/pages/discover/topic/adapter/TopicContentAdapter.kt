/*
 * Shows a topic's content in a RecyclerView as one header row, group title rows, course and book
 * rows and an end row, each with its own holder and layout. The list runs in two modes. When
 * groups is empty, each adapter position is an index into items. Otherwise position 0 is the
 * header and position 1 is the first group title, while later positions are looked up in
 * groupPositionMap for titles and in itemIndexMap for items. getItemViewType resolves a position
 * and stores the resulting indexes in groupIndex and itemIndex, and bindItemViewHolder calls it
 * again so the bind reads those indexes right after they are set. Clicks on rows and on the
 * header's subscribe button are reported through the two listener fields.
 */
package com.ximalaya.kidknowledge.pages.discover.topic.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.topic.TopicBaseItem
import com.ximalaya.kidknowledge.bean.topic.TopicContentBook
import com.ximalaya.kidknowledge.bean.topic.TopicContentCourse
import com.ximalaya.kidknowledge.bean.topic.TopicEnd
import com.ximalaya.kidknowledge.bean.topic.TopicGroup
import com.ximalaya.kidknowledge.bean.topic.TopicHeader
import com.ximalaya.kidknowledge.bean.topic.TopicListItem
import com.ximalaya.kidknowledge.databinding.BindingAdapters
import com.ximalaya.kidknowledge.pages.discover.topic.view.TopicContentActivity
import com.ximalaya.kidknowledge.utils.DpConverter
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Adapter for a topic's content list: header, group titles, courses, books and the end item.
 */
class TopicContentAdapter(val activity: Activity) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * Receives the index into items captured at bind time, not the adapter position, plus the
   * clicked item; while null, row clicks do nothing.
   */
  var onItemClickListener: ((position: Int, item: TopicBaseItem) -> Unit?)? = null
  /**
   * Receives the header and the state it should switch to; the adapter never changes
   * header.isSubscribe itself, so the button keeps its look until the header is rebound with new
   * data.
   */
  var onSubscribeClickListener: ((header: TopicHeader, subscribe: Boolean) -> Unit?)? = null

  /**
   * Scratch index into groups, written by getItemViewType and read by the title bind; it only
   * holds a value for the position resolved last.
   */
  var groupIndex = 0
  /**
   * Scratch index into items, written by getItemViewType; positions 0 and 1 reset it to 0, and
   * title positions found in groupPositionMap leave it unchanged.
   */
  var itemIndex = 0
  var items: MutableList<TopicListItem> = mutableListOf()
  var groups: MutableList<TopicGroup> = mutableListOf()
  /**
   * In grouped mode, maps each non-title adapter position from 2 on to its index in items; a
   * position missing from both this map and groupPositionMap makes getItemViewType throw.
   */
  var itemIndexMap: MutableMap<Int, Int> = HashMap()
  /**
   * Maps adapter positions of title rows to indexes in groups; position 1 is handled without it,
   * its keys add rows in getItemCount, and a null value throws when that position is resolved.
   */
  val groupPositionMap: MutableMap<Int, Int?> = HashMap()
  var lastPosition = 0

  companion object {

    const val TYPE_COURSE = 1
    const val TYPE_BOOK = 2
    const val TYPE_HEADER = 3
    const val TYPE_END = 4
    const val TYPE_TITLE = 5
  }

  override fun getItemCount(): Int {
    var size = items.size
    // Each title key adds one row, but only if it falls inside the list counted so far, and
    // sorting lets earlier titles grow the count first. With 5 items and keys 1, 4 and 7: key 1
    // gives 6, key 4 gives 7, and 7 is not below 7, so the count is 7.
    for (key in groupPositionMap.keys.sorted()) {
      if (key < size) {
        size++
      }
    }
    return size
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return createItemViewHolder(parent, viewType)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // The cast holds because createItemViewHolder only returns TopicViewHolder subclasses.
    bindItemViewHolder(holder as TopicViewHolder, position)
  }

  fun createItemViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
    return when (viewType) {
      TYPE_TITLE -> {
        val itemCourseView = LayoutInflater
          .from(parent.context)
          .inflate(R.layout.topic_layout_item_titl,
            parent, false)
        TitleViewHolder(itemCourseView)
      }
      TYPE_COURSE -> {
        val itemCourseView = LayoutInflater
          .from(parent.context)
          .inflate(R.layout.topic_layout_item_course,
            parent, false)
        CourseViewHolder(itemCourseView)
      }
      TYPE_BOOK -> {
        val itemBookView = LayoutInflater
          .from(parent.context)
          .inflate(R.layout.topic_layout_item_book,
            parent, false)
        BookViewHolder(itemBookView)
      }
      TYPE_HEADER -> {
        val topicHeaderView = LayoutInflater
          .from(parent.context)
          .inflate(R.layout.topic_layout_item_header,
            parent, false)
        HeaderViewHolder(topicHeaderView)
      }
      else -> {
        // TYPE_END and any unknown type land here; the end layout is wrapped in a
        // CourseViewHolder, but bindItemViewHolder has no end branch, so this row is never bound.
        val itemEndView = LayoutInflater
          .from(parent.context)
          .inflate(R.layout.item_study_list_end,
            parent, false)
        CourseViewHolder(itemEndView)
      }
    }
  }

  fun bindItemViewHolder(viewHolder: TopicViewHolder, position: Int) {
    // Calls getItemViewType again rather than reading the holder's stored type, so groupIndex and
    // itemIndex belong to this position when read below. Each branch binds only when the item and
    // holder classes match, so a mismatch leaves the recycled holder showing its old content.
    when (getItemViewType(position)) {
      TYPE_TITLE -> {
        // Title rows read groups, not items; position 1 and positions in groupPositionMap set
        // groupIndex just before this.
        val group = groups[groupIndex]
        if (group is TopicGroup && viewHolder is TitleViewHolder) {
          viewHolder.bindGroup(group, itemIndex)
        }
      }
      TYPE_COURSE -> {
        val course = items[itemIndex]
        if (course is TopicContentCourse && viewHolder is CourseViewHolder) {
          viewHolder.bindCourse(course, itemIndex)
        }
      }
      TYPE_BOOK -> {
        run {
          val book = items[itemIndex]
          if (book is TopicContentBook && viewHolder is BookViewHolder) {
            viewHolder.bindBook(book, itemIndex)
          }
        }
      }
      TYPE_HEADER -> {
        run {
          val header = items[itemIndex]
          if (header is TopicHeader && viewHolder is HeaderViewHolder) {
            viewHolder.bindHeader(header, itemIndex)
          }
        }
      }
    }
  }

  // Also updates groupIndex / itemIndex, which the following bind relies on.
  override fun getItemViewType(position: Int): Int {
    // Grouped mode expects items[0] to be the TopicHeader, since position 0 always binds items[0]
    // as the header.
    return if (groups.size > 0) {  // grouped list
      when (position) {
        0 -> {
          groupIndex = 0
          itemIndex = groupIndex
          TYPE_HEADER
        }
        1 -> {
          groupIndex = 0
          itemIndex = groupIndex
          TYPE_TITLE
        }
        else -> {
          // A position listed here is a title even if itemIndexMap also lists it.
          if (groupPositionMap.containsKey(position)) {
            groupIndex = groupPositionMap[position]!!
            TYPE_TITLE
          } else {
            itemIndex = itemIndexMap[position]!!
            // An item resolved through itemIndexMap still picks its row type by class, and an item
            // of any unmatched class falls back to a course row.
            when (items[itemIndex]) {
              is TopicGroup -> {
                TYPE_TITLE
              }
              is TopicContentCourse -> {
                TYPE_COURSE
              }
              is TopicContentBook -> {
                TYPE_BOOK
              }
              is TopicHeader -> {
                TYPE_HEADER
              }
              is TopicEnd -> {
                TYPE_END
              }
              else -> {
                TYPE_COURSE
              }
            }
          }
        }
      }
    } else {  // flat list
      // Flat mode maps positions one to one onto items, which lines up with getItemCount only
      // while groupPositionMap is empty.
      itemIndex = position
      when (items[itemIndex]) {
        is TopicGroup -> {
          TYPE_TITLE
        }
        is TopicContentCourse -> {
          TYPE_COURSE
        }
        is TopicContentBook -> {
          TYPE_BOOK
        }
        is TopicHeader -> {
          TYPE_HEADER
        }
        is TopicEnd -> {
          TYPE_END
        }
        else -> {
          TYPE_COURSE
        }
      }
    }
  }

  open class TopicViewHolder constructor(itemView: View) :
    RecyclerView.ViewHolder(itemView)

  /**
   * Base for rows that share a name, cover and description view; each subclass fills them in its
   * own bind method.
   */
  open class ContentViewHolder constructor(
    itemView: View) :
    TopicViewHolder(itemView) {

    protected val titleView = itemView.findViewById<TextView>(R.id.tv_name)
    protected val coverView = itemView.findViewById<ImageView>(R.id.imageViewLogo)
    protected val descriptionView = itemView.findViewById<TextView>(R.id.tv_description)

  }

  inner class CourseViewHolder internal constructor(itemView: View) :
    ContentViewHolder(itemView) {
    private val lecturerView = itemView.findViewById<TextView>(R.id.appCompatTextViewLecturer)
    private val totalCountView = itemView.findViewById<TextView>(R.id.appCompatTextViewTotalCount)
    private val progressView = itemView.findViewById<TextView>(R.id.appCompatImageViewProgress)
    private val courseTypeView = itemView.findViewById<ImageView>(R.id.imageViewCourseType)
    private val playCountView = itemView.findViewById<TextView>(R.id.appCompatTextViewPlayCount)

    /**
     * position is the index into items passed from bindItemViewHolder and is handed back to
     * onItemClickListener unchanged.
     */
    fun bindCourse(course: TopicContentCourse, position: Int) {
      titleView.text = course.name
      BindingAdapters.setPlayCountText(playCountView, course.playCount, 1)
      // Empty parts are dropped from the lecturer line: lecturer "A" with intro "B" shows "A | B",
      // and an empty lecturer shows only the intro.
      when {
        course.lecturer == "" -> {
          this.lecturerView.text = course.lecturerIntro.toString()
        }
        course.lecturerIntro == "" -> {
          this.lecturerView.text = course.lecturer.toString()
        }
        else -> {
          this.lecturerView.text = course.lecturer + " | " + course.lecturerIntro
        }
      }

      // Equal counts show the total-episodes label; otherwise the updated-up-to label is shown, so
      // 12 of 20 shows 12.
      if (course.updateCount == course.totalCount) {
        this.totalCountView.text = "共" + course.totalCount + "集"
      } else {
        this.totalCountView.text = "更新至" + course.updateCount + "集"
      }

      descriptionView.text = course.description

      // bizType 1 loads coverUrl, and every other value, null included, loads rectCover.
      Glide.with(activity)
        .load(if (course.bizType == 1) course.coverUrl else course.rectCover)
        .apply(RequestOptions.placeholderOf(R.color.color_E3E4E6))
        .into(coverView)
      // Size is set on every bind because holders are recycled: a holder last sized 72 by 97 dp
      // must be reset to 72 by 72 dp, and the other way round.
      if (course.bizType != null && course.bizType == 1) {
        val layoutParams = coverView.layoutParams
        layoutParams.height = DpConverter.dpToPxRounded(activity, 72)
        layoutParams.width = DpConverter.dpToPxRounded(activity, 72)
        coverView.layoutParams = layoutParams
      } else {
        val layoutParams = coverView.layoutParams
        layoutParams.height = DpConverter.dpToPxRounded(activity, 97)
        layoutParams.width = DpConverter.dpToPxRounded(activity, 72)
        coverView.layoutParams = layoutParams
      }
      if (course.isSubscribe == true) {
        progressView.visibility = View.VISIBLE
        // toInt truncates, so 99.9 shows 99%. 100 and above show "已学完"; negative values leave
        // the text from whatever this holder showed last.
        val progress = course.progress.toInt()
        if (1 <= progress && 99 >= progress) {
          progressView.text = String.format(Locale.getDefault(), "已学习 %d%%", progress)
        } else if (progress == 0) {
          progressView.text = "未学习"
        } else if (progress >= 100) {
          progressView.text = "已学完"
        }
      } else {
        // INVISIBLE, not GONE, keeps the space the progress text takes in the layout.
        progressView.visibility = View.INVISIBLE
      }
      // The listener is replaced on every bind so a recycled view reports the item it now shows.
      itemView.setOnClickListener {
        onItemClickListener?.invoke(position, course)

      }
    }
  }

  inner class BookViewHolder internal constructor(itemView: View) :
    ContentViewHolder(itemView) {
    private val lecturerView: TextView = itemView.findViewById(R.id.appCompatTextViewLecturer)
    private val durationView: TextView = itemView.findViewById(R.id.appCompatTextViewDuration)
    private val progressView: TextView = itemView.findViewById(R.id.appCompatImageViewProgress)
    private val playCountView: TextView = itemView.findViewById(R.id.appCompatTextViewPlayCount)

    fun bindBook(book: TopicContentBook, position: Int) {
      titleView.text = book.name
      // The lecturer gets a fixed read-by suffix, and duration is formatted as a count of seconds.
      lecturerView.text = book.lecturer + " 领读"
      durationView.text =
        "时长 " + TextFormatUtils
          .formatDuration(book.duration, TimeUnit.SECONDS)
      descriptionView.text = book.description
      BindingAdapters.setPlayCountText(playCountView, book.playCount, 2)
      Glide.with(activity)
        .load(book.coverUrl)
        .apply(RequestOptions.placeholderOf(R.color.color_E3E4E6))
        .into(coverView)

      // Same progress rules as courses: 42.7 truncates to 42 and shows the studied 42% label. 0
      // shows not started, 100 or more shows finished, and negative values keep the old text.
      if (book.isSubscribe == true) {
        progressView.setVisibility(View.VISIBLE)
        val progress = book.progress.toInt()
        if (1 <= progress && 99 >= progress) {
          progressView.setText(String.format(Locale.getDefault(), "已学习 %d%%", progress))
        } else if (progress == 0) {
          progressView.setText("未学习")
        } else if (progress >= 100) {
          progressView.setText("已学完")
        }
      } else {
        progressView.setVisibility(View.INVISIBLE)
      }
      itemView.setOnClickListener {

        onItemClickListener?.invoke(position, book)

      }

    }
  }

  inner class HeaderViewHolder internal constructor(itemView: View) :
    ContentViewHolder(itemView) {
    private val subscribeLayout: LinearLayout = itemView.findViewById(R.id.layout_subscribe)
    private val subscribeView: TextView = itemView.findViewById(R.id.tv_subscribe)
    private val subscribeIcon: ImageView = itemView.findViewById(R.id.tv_ic_sub)


    fun bindHeader(header: TopicHeader, position: Int) {
      // The cast requires this adapter to be built with a TopicContentActivity; any other Activity
      // throws ClassCastException when the header binds.
      descriptionView.text = header.description
      (activity as TopicContentActivity).setToolbarTitle(header.name)

      // A null isSubscribe is treated as not subscribed, showing the blue button with its icon.
      if (header.isSubscribe == true) {
        subscribeView.text = "已收藏"
        subscribeView.setTextColor(ContextCompat.getColor(activity, R.color.color_81ffffff))
        subscribeIcon.visibility = View.GONE
        subscribeLayout.background = ContextCompat.getDrawable(
          activity, R.drawable.new_shape_semi_round_gray
        )
      } else {
        subscribeView.text = "收藏"
        subscribeView.setTextColor(ContextCompat.getColor(activity, R.color.color_007AFF))
        subscribeIcon.visibility = View.VISIBLE
        subscribeLayout.background = ContextCompat.getDrawable(
          activity, R.drawable.new_shape_semi_round_blue
        )
      }
      Glide.with(activity as FragmentActivity)
        .load(header.coverUrl)
        .apply(RequestOptions.placeholderOf(R.color.color_E3E4E6))
        .into(coverView)

      itemView.setOnClickListener {
        onItemClickListener?.invoke(position, header)

      }
      subscribeLayout.setOnClickListener {
        // Passes the opposite of the bound state: true becomes false, while false and null both
        // become true, matching the look chosen above.
        onSubscribeClickListener?.invoke(header, header.isSubscribe?.not() ?: true)
      }
    }
  }


  inner class TitleViewHolder internal constructor(itemView: View) :
    TopicViewHolder(itemView) {
    protected val titleView: TextView = itemView.findViewById(R.id.topic_title)


    fun bindGroup(header: TopicGroup, position: Int) {
      // A group with a null or empty name hides its title view with GONE, so the row keeps only
      // its remaining layout space.
      if (header.name != null && header.name != "") {
        titleView.visibility = View.VISIBLE
        titleView.text = header.name
      } else {
        titleView.visibility = View.GONE
      }
    }
  }


}
