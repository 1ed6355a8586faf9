/*
 * Binds exam items into RecyclerView rows: each holder is inflated from item_current_train, and
 * each bind fills the title, the tip and a completed/total count, sets the fixed "考试" sign and
 * chooses a status badge. The badge depends on the host activity's categoryId, so every bind casts
 * activity to TaskActivity, and Glide loads cast it to FragmentActivity. A row click passes the
 * Exam bound to that row to onItemClickListener.
 */
package com.ximalaya.kidknowledge.pages.train

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder
import com.ximalaya.kidknowledge.pages.train.examlist.Exam
import com.ximalaya.kidknowledge.views.PercentageIndicator

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 考试列表Adapter
 */
class ExamListAdapter(activity: Activity) : BaseItemViewBinder<Any, RecyclerView.ViewHolder>() {
    /**
     * Receives the Exam of the clicked row; while null, clicks do nothing.
     */
    var onItemClickListener : ((Exam)-> Unit)? = null
    /**
     * bindExamItem casts this to TaskActivity to read categoryId and to FragmentActivity for
     * Glide, so it must be both or the bind throws ClassCastException.
     */
    var activity: Activity = activity
    val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.CHINESE)
    private val calendar = Calendar.getInstance()

    /**
     * Items must be Exam and holders ExamViewHolder, or the casts throw.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        val exam = item as Exam
        val examViewHolder = holder as ExamViewHolder
        bindExamItem(examViewHolder, exam)
    }

    /**
     * Always yields an ExamViewHolder, which the cast in onBindViewHolder depends on.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(inflater, parent)
    }

    protected fun bindExamItem(holder: ExamViewHolder, item: Exam) {
        // The base binder's bind runs first, before any view of this row is filled.
        super.onBindViewHolder(holder, item)

        val exam = item
        holder.titleView?.text = exam.title
        holder.subTitleView?.setText(exam.tip)

        // The listener is set again on each bind, so a recycled row reports the Exam bound to it
        // now and not an earlier one.
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                onItemClickListener?.invoke(item)
            }
        })

        holder.courseView?.setText("${exam.completedMemberCount}" +"/\u0020${exam.memberCount}" + "人完成")
        // The !! means the row layout must contain tvSign, or this throws.
        holder.signView!!.setText("考试")
        holder.signView!!.setBackgroundResource(R.drawable.bg_state_exam)
        // Holders are recycled, so the badge is hidden first. Otherwise a badge from an earlier
        // item stays visible when no branch below shows one.
        holder.statusImage?.visibility = View.GONE
        // In category 2, result 1 shows pass, result 2 shows nopass, and any other result leaves
        // the badge hidden. In category 3, lose is always shown. In any other category, only
        // result 5 shows nodone.
        if ((activity as TaskActivity).categoryId === 2) {
            if (exam.userExamResult == 1) {
                holder.statusImage?.let { statusImage ->
                    statusImage.visibility = View.VISIBLE
                    // Glide is tied to the activity, so the load follows that activity's
                    // lifecycle.
                    Glide.with(activity as FragmentActivity)
                        .load(R.drawable.pass)
                        .into(statusImage)
                }
            } else if (exam.userExamResult == 2) {
                holder.statusImage?.let { statusImage ->
                    statusImage.visibility = View.VISIBLE
                    Glide.with(activity as FragmentActivity)
                        .load(R.drawable.nopass)
                        .into(statusImage)
                }
            }
        } else if ((activity as TaskActivity).categoryId === 3) {
            holder.statusImage?.let { statusImage ->
                statusImage.visibility = View.VISIBLE
                Glide.with(activity as FragmentActivity)
                    .load(R.drawable.lose)
                    .into(statusImage)
            }
        } else {
            if (exam.userExamResult == 5) {
                holder.statusImage?.let { statusImage ->
                    statusImage.visibility = View.VISIBLE
                    Glide.with(activity as FragmentActivity)
                        .load(R.drawable.nodone)
                        .into(statusImage)
                }
            }
        }
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ExamViewHolder {
        // attachToRoot is false, so RecyclerView adds the view itself while parent still supplies
        // the layout params.
        val rootView = inflater.inflate(R.layout.item_current_train, parent, false)
        val holder = ExamViewHolder(rootView)

        return holder
    }

    /**
     * Looks up the row's views once per holder, so binds do not repeat findViewById. A field stays
     * null when the layout lacks its id.
     */
    class ExamViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        var rootView: View = itemview

        var signView: TextView? = null
        var titleView: TextView? = null
        var subTitleView: TextView? = null
        var courseView: TextView? = null
        var statusImage: ImageView? = null
        var examTagImage: ImageView? = null

        var progressIndicator: PercentageIndicator? = null

        init {
            signView = rootView.findViewById(R.id.tvSign)
            titleView = rootView.findViewById(R.id.tvTitle)
            subTitleView = rootView.findViewById(R.id.tvSubTitle)
            courseView = rootView.findViewById(R.id.tvCourse)
            statusImage = rootView.findViewById(R.id.ivStatus)
            examTagImage = rootView.findViewById(R.id.ivExamTag)
        }
    }
}
