/*
 * Renders one study train card in a RecyclerView list: the binder inflates the card layout, and
 * each bind writes the title, a content count with the tip, and an exam tag. It then fills either
 * one large content panel or three small content tiles, depending on the size of the bean's
 * contents list. The view holder looks up all child views once and offers visibility helpers,
 * which the bind step calls before it fills the views. Cover images load through Glide only when
 * an activity is set. Taps on a content view go to clickListener together with the tapped content
 * item.
 */
package com.ximalaya.kidknowledge.pages.train.study

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.train.studytrain.StudyTrainBean
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder
import com.ximalaya.kidknowledge.widgets.StudyTrainItemView
import com.ximalaya.kidknowledge.widgets.StudyTrainOneContentView
import com.ximalaya.kidknowledge.widgets.TaskTagView

/**
 * activity may be null; the text fields are still filled, but every Glide cover load is then
 * skipped.
 */
class StudyTrainBinder(var activity: Activity?) :
    BaseItemViewBinder<StudyTrainBean, StudyTrainBinder.StudyTrainViewHolder>() {

    /**
     * Read when a click happens, not at bind time, so a listener assigned after binding still
     * receives taps; while it is null, taps do nothing.
     */
    var clickListener: StudyContentListener? = null

    override fun onBindViewHolder(
        holder: StudyTrainViewHolder,
        dailyTaskBean: StudyTrainBean
    ) {
        bindStudyTrainItem(holder, dailyTaskBean)
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): StudyTrainViewHolder {
        return createStudyTrainViewHolder(inflater, parent)
    }

    /**
     * Lint's SetTextI18n check is suppressed because the tip text is built by concatenation.
     */
    @SuppressLint("SetTextI18n")
    protected fun bindStudyTrainItem(
        holder: StudyTrainViewHolder,
        trainItem: StudyTrainBean
    ) {
        // The base binder's binding runs first, before any field of this card is written.
        super.onBindViewHolder(holder, trainItem)

        holder.titleView?.text = trainItem.title

        // A missing count counts as zero; for example courseCount 2, bookCount null and examCount
        // 1 give 3.
        val contentSize = (trainItem.courseCount ?: 0) + (trainItem.bookCount ?: 0) + (trainItem.examCount ?: 0)

        // Shows the total, then a fixed label, then the bean's tip, so the example above starts
        // with 3.
        holder.tipView?.setText("$contentSize" + "个内容 | " + trainItem.tip)

        // The exam tag shows only for a positive examCount; null or 0 hides it with GONE, which
        // also frees its layout space.
        if (trainItem.examCount != null && trainItem.examCount!! > 0) {
            holder.examTagView?.visibility = View.VISIBLE
        } else {
            holder.examTagView?.visibility = View.GONE
        }

        // Branches on list size: 0 hides both layouts and 1 uses the large single panel. Any other
        // size goes to the tile branch, including a null list, whose size is null.
        when (trainItem.contents?.size) {
            0 -> holder.hideAllContent()
            1 -> {
                holder.showOneContent()
                var coverUrl: String? = null
                // Only the first element is used, because the large panel shows a single item.
                val contentItem = trainItem.contents?.getOrNull(0)
                contentItem?.let {
                    // types 1 and 2 show cover and progress, 9 is an exam
                    when (it.type) {
                        1, 2 -> {
                            coverUrl = it.item?.smallCover
                            holder.oneContentView?.setProgressVisible(true)
                            holder.oneContentView?.setTitle(it.item?.title)
                            holder.oneContentView?.setSubTitle(it.item?.subTitle)
                            // A non-null courseId selects the lecturer-and-intro format; otherwise
                            // the lecturer name is shown with a fixed suffix.
                            if (it.item?.courseId != null) {
                                holder.oneContentView?.setLecture("${it.item?.lecturer} | ${it.item?.lecturerIntro}")
                            } else {
                                holder.oneContentView?.setLecture("${it.item?.lecturer} 领读")
                            }
                            // A missing progress shows as 0.
                            holder.oneContentView?.setProgress(it.item?.progress?.toInt() ?: 0)
                        }
                        // Exams hide the progress bar and clear the subtitle and lecture text, so
                        // values from an earlier bind of this recycled holder do not remain.
                        9 -> {
                            holder.oneContentView?.setProgressVisible(false)
                            coverUrl = it.item?.smallCover
                            holder.oneContentView?.setTitle(it.item?.examName)
                            holder.oneContentView?.setSubTitle("")
                            holder.oneContentView?.setLecture("")
                        }
                        else -> {
                            // Unknown types leave coverUrl null, so the cover below falls back to
                            // the unsupported-task icon.
                            holder.oneContentView?.setProgressVisible(false)
                            holder.oneContentView?.setTitle("当前版本不支持该任务类型l")
                            holder.oneContentView?.setSubTitle("")
                            holder.oneContentView?.setLecture("")
                        }
                    }

                    // Glide.with(activity) ties the cover request to that activity's lifecycle.
                    activity?.let { activity ->
                        val drawable = R.drawable.icon_unsupport_task_study
                        // A present coverUrl is loaded. A null one, from an unknown type or a
                        // missing smallCover, loads the unsupported-task drawable instead.
                        holder.coverView?.let { cover ->
                            val requestManager = Glide.with(activity)
                            (coverUrl?.let { url -> requestManager.load(url) } ?: requestManager.load(drawable))
                                .into(cover)
                        }
                    }

                    // Each bind replaces the previous listener, so a tap reports the content item
                    // of the current bind.
                    holder.oneContentView?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            clickListener?.onContentChanged(it)
                        }

                    })
                }
            }
            else -> {
                // Hides every tile and the single panel first; each tile that receives a content
                // is made visible again below, so with two contents the third tile stays hidden.
                holder.hideAllContent()
                val contents = trainItem.contents
                contents?.let {
                    // Pairs each content with the tile at its index in contentViews, found with
                    // indexOf, so the first content goes to the first tile.
                    val contentsViewTuples = contents.map { Pair(holder.contentViews[contents.indexOf(it)], it) }
                    contentsViewTuples.forEach {
                        it.first?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                clickListener?.onContentChanged(it.second)
                            }
                        })

                        val activity = activity
                        when (it.second.type) {
                            // Course and book types show the shape and the progress bar, load the
                            // cover over a grey placeholder color, and write the title and
                            // progress.
                            1, 2 -> {
                                it.first?.visibility = View.VISIBLE
                                it.first?.setShapeVisible(true)
                                it.first?.setProgressVisible(true)
                                // No load is issued when the activity, the tile's cover view or
                                // smallCover is null.
                                activity?.let { activity ->
                                    it.first?.ivCover?.let { cover ->
                                        it.second.item?.smallCover?.let { coverUrl ->
                                            Glide.with(activity).load(coverUrl)
                                                .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.color.color_E3E4E6))
                                                .into(cover)
                                        }
                                    }
                                }

                                it.first?.setTitle(it.second.item?.title)
                                // A missing progress shows as 0 here as well.
                                it.first?.setProgress(it.second.item?.progress?.toInt() ?: 0)
                            }
                            // Exams hide the shape and show the fixed exam icon in place of a
                            // cover; the title comes from examName.
                            9 -> {
                                it.first?.visibility = View.VISIBLE
                                it.first?.setShapeVisible(false)
                                activity?.let { activity ->
                                    val drawable = R.drawable.icon_exam
                                    it.first?.ivCover?.let { cover ->
                                        Glide.with(activity).load(drawable)
                                            .into(cover)
                                        it.first?.setProgressVisible(false)

                                    }
                                }


                                it.first?.setTitle(it.second.item?.examName)
                            }
                            else -> {
                                // Unknown types still make the tile visible, with the
                                // unsupported-task icon and a fixed "not supported" title.
                                it.first?.visibility = View.VISIBLE
                                it.first?.setShapeVisible(false)
                                it.first?.setProgressVisible(false)
                                activity?.let { activity ->
                                    val drawable = R.drawable.icon_unsupport_task_study
                                    it.first?.ivCover?.let { cover ->
                                        Glide.with(activity).load(drawable)
                                            .into(cover)
                                        it.first?.setProgressVisible(false)

                                    }

                                }
                                it.first?.setTitle("类型不支持")

                            }
                        }
                    }
                }
            }
        }


    }

    /**
     * Inflates without attaching (false), because RecyclerView adds the item view itself.
     */
    protected fun createStudyTrainViewHolder(inflater: LayoutInflater, parent: ViewGroup): StudyTrainViewHolder {
        val itemView = inflater.inflate(R.layout.item_study_train, parent, false)
        return StudyTrainViewHolder(itemView)
    }

    /**
     * Child views are looked up once in init. Each field is nullable and stays null when its id is
     * missing from the inflated layout.
     */
    class StudyTrainViewHolder(var rootView: View) :
        RecyclerView.ViewHolder(rootView) {

        var titleView: TextView? = null
        var tipView: TextView? = null
        var coverView: ImageView? = null
        private var firstContentView: StudyTrainItemView? = null
        private var secondContentView: StudyTrainItemView? = null
        private var thirdContentView: StudyTrainItemView? = null
        var oneContentView: StudyTrainOneContentView? = null
        var examTagView: TextView? = null
        var taskTagView: TaskTagView? = null


        init {
            titleView = itemView.findViewById(R.id.tvTitle)
            tipView = itemView.findViewById(R.id.tvTip)
            coverView = itemView.findViewById(R.id.ivCover)
            firstContentView = itemView.findViewById(R.id.firstContent)
            secondContentView = itemView.findViewById(R.id.secondContent)
            thirdContentView = itemView.findViewById(R.id.thirdContent)
            oneContentView = itemView.findViewById(R.id.oneContent)
            taskTagView = itemView.findViewById(R.id.taskTag)
            examTagView = itemView.findViewById(R.id.ivExamTag)
        }

        /**
         * Builds a new array on every read, always in first, second, third order, so index i
         * matches contents[i] in the tile branch of the bind.
         */
        val contentViews: Array<StudyTrainItemView?>
            get() = arrayOf(firstContentView, secondContentView, thirdContentView)

        /**
         * INVISIBLE hides the tiles but keeps their layout space, unlike GONE.
         */
        fun showOneContent() {
            contentViews.forEach { it?.visibility = View.INVISIBLE }
            oneContentView?.visibility = View.VISIBLE
        }

        /**
         * Shows all three tiles and hides the single panel.
         */
        fun showMultiContent() {
            contentViews.forEach { it?.visibility = View.VISIBLE }
            oneContentView?.visibility = View.INVISIBLE
        }

        fun hideAllContent() {
            contentViews.forEach { it?.visibility = View.INVISIBLE }
            oneContentView?.visibility = View.INVISIBLE
        }
    }
}
