/*
 * Binds Exam items into cards built from the item_exam layout for a multi-type RecyclerView list.
 * onCreateViewHolder inflates the card and wraps it in an ExamViewHolder that looks up its child
 * views once. onBindViewHolder casts the holder and item and passes them to bindExamItem.
 * bindExamItem sets the click callback, a tag chosen by item.type and the title, then fills the
 * body according to whereToShow. When whereToShow is 2, the card is resized and switched between
 * two arrangements by the holder's layout helpers: type 0 uses the finished layout with exam
 * details, and type 1 uses the unchecked layout with a status icon loaded through Glide.
 */
package com.ximalaya.kidknowledge.pages.train.examlist

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder
import com.ximalaya.kidknowledge.utils.DpConverter
import com.ximalaya.kidknowledge.widgets.ExamInfoView
import com.ximalaya.kidknowledge.widgets.TaskTagView
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * activity may be null. In that case every tag call and every Glide load is skipped, while the dp
 * conversions fall back to the application instance.
 */
class ExamListAdapter(activity : Activity?) : BaseItemViewBinder<Any, RecyclerView.ViewHolder>() {
    var activity: Activity?
    var itemClickListener : ((exam: Exam) -> Unit)? = null

    init {
        this.activity = activity
    }
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // Both casts assume this binder is registered only for Exam items and only gets holders
        // made by createViewHolder; any other item or holder type throws ClassCastException.
        bindExamItem(holder as ExamViewHolder, item as Exam)
    }



    val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.CHINESE)
    protected fun bindExamItem(holder: ExamViewHolder, item: Exam) {
        super.onBindViewHolder(holder, item)
        // The lambda reads itemClickListener at tap time, so a listener assigned after binding
        // still takes effect.
        holder.itemView.setOnClickListener { itemClickListener?.invoke(item) }

        // The type code picks the tag: 9 shows exam, 8 homework, 15 training and 16 question. Any
        // other type leaves the tag view as it already was.
        when(item.type) {
            9 -> {
                activity?.let {
                    holder.taskTagView!!.showExam(it)
                }
            }
            8 -> {
                activity?.let {
                    holder.taskTagView!!.showHomework(it)
                }
            }
            15 -> {
                activity?.let {
                    holder.taskTagView!!.showTraining(it)
                }
            }

            16 -> {
                activity?.let {
                    holder.taskTagView!!.showQuestion(it)
                }
            }

            else -> {
            }
        }

        holder.titleView?.text = item.title

        // whereToShow picks the body. Values other than 1 and 2 set only the tag and the title.
        when(item.whereToShow) {
            1 -> {
                // For example, a topicCount of 12 gives "12个试题 | " followed by the tip.
                holder.descriptionView?.text =  item.topicCount.toString() + "个试题 | " + item.tip
                // Null time and scores are shown as 0.
                holder.examInfoView?.setDuration(item.totalTime ?: 0)
                holder.examInfoView?.setTotalScore(item.totalScore ?: 0)
                holder.examInfoView?.setPassScore(item.passScore ?: 0)
            }
            2 -> {
                // Under whereToShow 2 the tag is hidden for every type, so the tag chosen above is
                // never visible here.
                holder.hideTaskTag()
                when(item.type) {
                    0 -> {
                        holder.cardView?.layoutParams?.let {
                            // Finished cards are 160 dp tall, converted to pixels for the current
                            // device; the width is then set to fill the parent.
                            it.height = DensityUtils.dp2px(activity ?: MainApplication.getInstance(), 160f)
                        }
                        holder.cardView?.layoutParams?.let {
                            it.width = ViewGroup.LayoutParams.MATCH_PARENT
                        }
                        holder.showFinishedLayout()

                        holder.descriptionView?.text = item.topicCount.toString() + "个试题 | " + item.tip

                        holder.examInfoView?.setDuration(item.totalTime ?: 0)
                        holder.examInfoView?.setTotalScore(item.totalScore ?: 0)
                        holder.examInfoView?.setPassScore(item.passScore ?: 0)
                        // The train image shows only when relTrain exists and its trainId is above
                        // -1.
                        if (item.relTrain == null || item.relTrain?.trainId!! <= -1) {
                            holder.trainImage?.visibility = View.GONE
                        }else{
                            holder.trainImage?.visibility = View.VISIBLE
                        }
                        // The unchecked marker is visible only for userExamResult 5. INVISIBLE
                        // keeps its space in the layout.
                        holder.itemview.findViewById<AppCompatImageView>(R.id.appCompatImageViewUncheckedExam).visibility = if( 5 == item.userExamResult) View.VISIBLE else View.INVISIBLE

                    }
                    1 -> {
                        holder.cardView?.layoutParams?.let {
                            // Unchecked cards use a shorter 120 dp height.
                            it.height = DensityUtils.dp2px(activity ?: MainApplication.getInstance(), 120f)
                        }

                        holder.cardView?.layoutParams?.let {
                            it.width = ViewGroup.LayoutParams.MATCH_PARENT
                        }
                        holder.showUncheckedLayout()

                        holder.historyDescriptionView?.text = item.topicCount.toString() + "个试题 | " + item.tip

                        // The when yields a drawable id, or null for unknown results. The
                        // following ?.let loads only a non-null id, so results 1, 2, 3 and 5 each
                        // get their icon.
                        activity?.let { activity ->
                            // status icon by the user's exam result
                            when(item.userExamResult) {
                                1 -> {
                                    R.drawable.exam_status_passed
                                }
                                2 -> {
                                    R.drawable.exam_status_unpassed
                                }
                                3 -> {
                                    R.drawable.exam_status_absent
                                }
                                5 -> {
                                    R.drawable.exam_status_unchecked
                                }
                                else -> {
                                    // Unknown results load nothing, and the image is cleared of
                                    // what it showed before.
                                    holder.statusImage?.let {
                                        Glide.with(activity).clear(it)
                                    }
                                    null
                                }
                            }?.let { imageResId ->
                                holder.statusImage?.let {
                                    Glide.with(activity).load(imageResId).into(it)
                                }
                            }

                        }

                        // Same rule as the finished layout, applied to the history train image.
                        if (item.relTrain == null || item.relTrain?.trainId!! <= -1) {
                            holder.historyTrainImage?.visibility = View.GONE
                        }else{
                            holder.historyTrainImage?.visibility = View.VISIBLE
                        }


                    }
                }
            }
        }
    }

    protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): ExamViewHolder {
        // attachToRoot is false because RecyclerView attaches item views itself.
        val view = inflater.inflate(R.layout.item_exam, parent, false)
        return ExamViewHolder(view)
    }

    /**
     * Each view is looked up once per holder. A field is null when the inflated layout has no view
     * with that id.
     */
    class ExamViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        var itemview: View = itemview
        var cardView: CardView? = itemview.findViewById(R.id.cardView)
        var titleView: TextView? = itemview.findViewById(R.id.tvTitle)
        var descriptionView: TextView? = itemview.findViewById(R.id.tvDescription)
        var historyDescriptionView: TextView? = itemview.findViewById(R.id.tvDescriptionHis)
        var examInfoView: ExamInfoView? = itemview.findViewById(R.id.examInfoView)
        var statusImage: ImageView? = itemview.findViewById(R.id.ivExamStatus)
        var taskTagView: TaskTagView? = itemview.findViewById(R.id.taskTag)
        var trainImage: ImageView? = itemview.findViewById(R.id.ivExamTrain)

        var descriptionLayout: LinearLayout? = itemview.findViewById(R.id.llDescription)
        var historyDescriptionLayout: LinearLayout? = itemview.findViewById(R.id.llDescriptionDis)
        var historyTrainImage: ImageView? = itemview.findViewById(R.id.ivExamTrainHis)

        /**
         * Shows the exam details and the current description, and hides the history description
         * and the status icon.
         */
        fun showFinishedLayout() {
            examInfoView?.visibility = View.VISIBLE
            descriptionLayout?.visibility = View.VISIBLE
            historyDescriptionLayout?.visibility = View.INVISIBLE
            statusImage?.visibility = View.GONE
        }

        /**
         * The reverse of showFinishedLayout. It also hides the unchecked marker, which the type 1
         * branch relies on, because it never sets that marker itself.
         */
        fun showUncheckedLayout() {
            examInfoView?.visibility = View.INVISIBLE
            descriptionLayout?.visibility = View.INVISIBLE
            historyDescriptionLayout?.visibility = View.VISIBLE
            statusImage?.visibility = View.VISIBLE

            itemview.findViewById<AppCompatImageView>(R.id.appCompatImageViewUncheckedExam).visibility = View.INVISIBLE
        }

        /**
         * Uses the finished layout plus a visible tag, on a fixed 308 by 198 dp card.
         */
        fun showTrainLayout() {
            showFinishedLayout()
            taskTagView?.visibility = View.VISIBLE
            itemview.findViewById<AppCompatImageView>(R.id.appCompatImageViewUncheckedExam).visibility = View.INVISIBLE
            (cardView?.layoutParams as RecyclerView.LayoutParams).let {
                it.height = DpConverter.dpToPxFloat(MainApplication.getInstance(),198).toInt()
                it.width = DpConverter.dpToPxFloat(MainApplication.getInstance(),308).toInt()
                // Zeroes only the top margin. The 6 dp start and end margins set next take over
                // the horizontal margins.
                it.setMargins(it.leftMargin, 0, it.rightMargin, it.bottomMargin)
                val margin = DpConverter.dpToPxFloat(MainApplication.getInstance(),6).toInt()
                it.marginStart = margin
                it.marginEnd = margin
            }
        }
        fun hideTaskTag() {
            taskTagView?.visibility = View.GONE
        }
    }
}
