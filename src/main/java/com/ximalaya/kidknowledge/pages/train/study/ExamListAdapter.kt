/*
 * Binds ExamBean items into cards inflated from item_exam for a list that uses BaseItemViewBinder.
 * onCreateViewHolder inflates the card and wraps it in an ExamViewHolder. onBindViewHolder casts
 * the holder and item to those concrete types and fills in the title, member counts, a description
 * line and a tag chosen by examType. Taps on a row are passed to onItemClickListener with that
 * row's bean. The holder's show and hide methods switch groups of views between visible, invisible
 * and gone, and showTaskState also resizes the card.
 */
package com.ximalaya.kidknowledge.pages.train.study

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.bean.exam.ExamBean
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder
import com.ximalaya.kidknowledge.utils.DpConverter
import com.ximalaya.kidknowledge.widgets.ExamInfoView
import com.ximalaya.kidknowledge.widgets.TaskTagView

import java.text.SimpleDateFormat
import java.util.Locale

class ExamListAdapter(
    var activity: Activity?,
) : BaseItemViewBinder<Any, RecyclerView.ViewHolder>() {

    val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.CHINESE)

    /**
     * Called with the tapped row's bean; while this is null, taps do nothing.
     */
    var onItemClickListener: ((examBean: ExamBean) -> Unit)? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, dataItem: Any) {
        // Each item must be an ExamBean and each holder an ExamViewHolder, or the cast throws
        // ClassCastException.
        bindExamItem(holder as ExamViewHolder, dataItem as ExamBean)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return createExamViewHolder(inflater, parent)
    }

    protected fun bindExamItem(holder: ExamViewHolder, dataItem: ExamBean) {
        // Runs the base binder's bind before this row's own fields are set.
        super.onBindViewHolder(holder, dataItem)
        val examBean = dataItem
        // The listener is read at tap time, so setting it after binding still works; the click
        // handler is replaced on every bind, so a recycled view reports its current bean.
        holder.itemView.setOnClickListener { onItemClickListener?.invoke(examBean) }
        holder.title?.text = examBean.examName
        // A null count is shown as 0.
        holder.examInfoView?.setTab1(examBean.completedMemberCount ?: 0)
        holder.examInfoView?.setTab2(examBean.memberCount ?: 0)
        holder.examInfoView?.hideTaskViews()
        // A null questionCount or tip is printed as the literal text "null".
        holder.description?.text = "${examBean.questionCount}个试题 | ${examBean.tip}"
        // Only types 16 and 15 set the tag here, and nothing is set while activity is null.
        when (examBean.examType) {
            16 -> activity?.let { holder.taskTag?.showQuestion(it) }
            15 -> activity?.let { holder.taskTag?.showHomework(it) }
        }
    }

    protected fun createExamViewHolder(inflater: LayoutInflater, parent: ViewGroup): ExamViewHolder {
        // attachToRoot is false because the RecyclerView adds the item view itself.
        val itemView = inflater.inflate(R.layout.item_exam, parent, false)
        return ExamViewHolder(itemView)
    }

    /**
     * 试卷或任务
     */
    class ExamViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        /**
         * Child views are looked up once per holder; a missing id leaves that field null.
         */
        var rootView: View = itemview
        var cardView:CardView? = rootView.findViewById(R.id.cardView)
        var title: TextView? = rootView.findViewById(R.id.tvTitle)
        var description: TextView? = rootView.findViewById(R.id.tvDescription)
        var descriptionHis: TextView? = rootView.findViewById(R.id.tvDescriptionHis)
        var examInfoView: ExamInfoView? = rootView.findViewById(R.id.examInfoView)
        var statusIcon: ImageView? = rootView.findViewById(R.id.ivExamStatus)
        var taskTag: TaskTagView? = rootView.findViewById(R.id.taskTag)
        var trainIcon: ImageView? = rootView.findViewById(R.id.ivExamTrain)
        var descriptionLayout: LinearLayout? = rootView.findViewById(R.id.llDescription)
        var descriptionDisLayout: LinearLayout? = rootView.findViewById(R.id.llDescriptionDis)
        var trainHisIcon: ImageView? = rootView.findViewById(R.id.ivExamTrainHis)

        fun showDefaultState() {
            examInfoView?.isVisible = true
            descriptionLayout?.isVisible = true
            // isInvisible keeps the layout's space, while isGone collapses it.
            descriptionDisLayout?.isInvisible = true
            statusIcon?.isGone = true
        }

        fun showUncheckedState() {
            examInfoView?.isInvisible = true
            descriptionLayout?.isInvisible = true
            descriptionDisLayout?.isVisible = true
            statusIcon?.isVisible = true
            rootView.findViewById<AppCompatImageView>(R.id.appCompatImageViewUncheckedExam).isInvisible = true
        }

        fun showTaskState() {
            showDefaultState()
            taskTag?.isVisible = true
            rootView.findViewById<AppCompatImageView>(R.id.appCompatImageViewUncheckedExam).isInvisible = true
            // The card must exist and its params must be RecyclerView.LayoutParams, otherwise this
            // cast throws.
            val layoutParam = cardView?.layoutParams as RecyclerView.LayoutParams
            layoutParam.height = DpConverter.dpToPxFloat(MainApplication.getInstance(), 198).toInt()
            layoutParam.width = DpConverter.dpToPxFloat(MainApplication.getInstance(), 308).toInt()
            // Sets the top margin to zero and keeps the left, right and bottom margins.
            layoutParam.setMargins(layoutParam.leftMargin,0,layoutParam.rightMargin,layoutParam.bottomMargin)
            val margin = DpConverter.dpToPxFloat(MainApplication.getInstance(), 6).toInt()
            // Start and end margins are both set to 6 dp converted to pixels.
            layoutParam.marginEnd = margin
            layoutParam.marginStart = margin
        }

        fun hideTaskTag() {
            // Gone rather than invisible, so the tag no longer takes up space.
            taskTag?.isGone = true
        }
    }
}
