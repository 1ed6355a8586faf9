/*
 * Binds exam rows in a RecyclerView list. onCreateViewHolder inflates the shared train-item layout
 * into an ExamViewHolder. onBindViewHolder casts the holder and item, and bindItem then fills the
 * texts, the type label and the status badge. The holder finds its child views once and keeps the
 * label's layout defaults so bindItem can put them back when a row is reused. The badge depends on
 * the host activity's categoryId, so the adapter must be built with a TaskActivity.
 */
package com.ximalaya.kidknowledge.pages.train

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.exam.ExamBean
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ExamAdapter(activity: Activity) : BaseItemViewBinder<Any, RecyclerView.ViewHolder>(){


    /**
     * Set by the owner; when it is null, tapping a row does nothing.
     */
    var onItemClick: ((ExamBean) -> Unit)? = null

    var activity: Activity = activity

	val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.CHINESE)

    private val calendar = Calendar.getInstance()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // Both casts throw if this binder gets any item other than an ExamBean, or a holder not
        // made by onCreateViewHolder.
        bindItem(holder as ExamViewHolder, item as ExamBean)
    }

	override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(inflater, parent)
    }

	protected fun bindItem(holder: ExamViewHolder, item: ExamBean) {
        super.onBindViewHolder(holder, item)
        holder.apply {
            titleView?.text = item.examName
            subtitleView?.text = item.tip

            // A new listener is set on every bind so a reused row reports the item it shows now,
            // not the one it first showed.
            itemView.setOnClickListener { onItemClick?.let { it(item) } }
            // With completedMemberCount 3 and memberCount 10 this reads "3/ 10人完成"; a memberCount
            // of null or 0 switches to the shorter "3人完成" below.
            courseView?.text= "${item.completedMemberCount}/ ${item.memberCount}人完成"
            if(item.memberCount==null||item.memberCount==0){
                courseView?.text= "${item.completedMemberCount}人完成"
            }
            // Only examType 2 and 3 set the label and background. Other values restore the
            // layout's default label and background.
            if(item.examType==2){
                signView!!.text="作业"
                signView!!.setBackgroundResource(R.drawable.bg_state_work)
            }else if(item.examType==3){
                signView!!.text="问卷"
                signView!!.setBackgroundResource(R.drawable.bg_state_question)
            }else{
                signView?.text=defaultSignText
                signView?.background=defaultSignBackground
            }
            // Each branch sets the badge's visibility because a recycled row may still show a
            // badge from before; categoryId 2 loads R.drawable.over, 3 loads R.drawable.lose, and
            // any other value hides the badge.
            if (((activity as TaskActivity).categoryId==2)) {
                statusView?.let {
                    it.visibility = View.VISIBLE
                    Glide.with(activity as TaskActivity as FragmentActivity).load(R.drawable.over).into(it)
                }
            }else if (((activity as TaskActivity).categoryId==3)) {
                statusView?.let {
                    it.visibility = View.VISIBLE
                    Glide.with(activity as TaskActivity as FragmentActivity).load(R.drawable.lose).into(it)
                }
            } else {
                statusView?.visibility= View.GONE
            }
        }
    }

	protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): ExamViewHolder {
		val root = inflater.inflate(R.layout.item_current_train, parent, false)
		return ExamViewHolder(root)
    }

    class ExamViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        var rootView: View = itemview

        var signView: TextView? = null
        var titleView: TextView? = null
        var subtitleView: TextView? = null
        var courseView: TextView? = null
        var statusView: ImageView? = null
        var examTagView: ImageView? = null
        var defaultSignText: CharSequence? = null
        var defaultSignBackground: Drawable? = null

        init {
            with(rootView) {
                signView=findViewById(R.id.tvSign)
                titleView=findViewById(R.id.tvTitle)
                subtitleView=findViewById(R.id.tvSubTitle)
                courseView=findViewById(R.id.tvCourse)
                statusView=findViewById(R.id.ivStatus)
                examTagView=findViewById(R.id.ivExamTag)
            }
            // These are read before any bind changes the label, so they hold the layout's own text
            // and background.
            defaultSignText = signView?.text
            defaultSignBackground = signView?.background
        }
    }


}
