/*
 * Binds training rows in the same way as the exam list. onCreateViewHolder inflates the shared
 * train-item layout into a TrainViewHolder. onBindViewHolder casts to TrainViewHolder and
 * ItemBean, and bindItem then fills the title, tip, completion count, a fixed training label and a
 * status badge. The badge is chosen from the host activity's categoryId, so the adapter must be
 * given a TaskActivity. Taps go to the optional onItemClick callback.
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
import com.ximalaya.kidknowledge.bean.train.ItemBean
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder
import com.ximalaya.kidknowledge.views.PercentageIndicator
import java.text.SimpleDateFormat
import java.util.Locale

class TrainAdapter(activity: Activity) : BaseItemViewBinder<Any, RecyclerView.ViewHolder>(){


    var onItemClick: ((ItemBean) -> Unit)? = null

    var activity: Activity = activity

	val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.CHINESE)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // Throws ClassCastException if the item is not an ItemBean or the holder did not come from
        // onCreateViewHolder.
        bindItem(holder as TrainViewHolder, item as ItemBean)
    }

	override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(inflater, parent)
    }

	protected fun bindItem(holder: TrainViewHolder, item: ItemBean) {
        super.onBindViewHolder(holder, item)
        holder.apply {
            titleView?.text = item.title
            subtitleView?.text = item.tip

            // The listener is set again on each bind so a reused row reports the item it now
            // shows.
            itemView.setOnClickListener { onItemClick?.let { it(item) } }
            // With completedMemberCount 5 and memberCount 8 this reads "5/ 8人完成"; only a
            // memberCount of exactly 0 switches to "5人完成", and a null one keeps the longer form.
            courseView?.text= "${item.completedMemberCount}/ ${item.memberCount}人完成"
            if(item.memberCount!=null&&item.memberCount==0){
                courseView?.text= "${item.completedMemberCount}人完成"
            }

            // Every training row gets the same label and background, so no default has to be
            // restored here.
            signView!!.text="培训"
            signView!!.setBackgroundResource(R.drawable.bg_state_train)
            // Visibility is set in each branch because rows are reused: categoryId 2 shows
            // R.drawable.over, 3 shows R.drawable.lose, and anything else hides the badge.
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

	protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): TrainViewHolder {
		// attachToRoot is false so that RecyclerView, not the inflater, adds the row to its
		// parent.
		val root = inflater.inflate(R.layout.item_current_train, parent, false)
		return TrainViewHolder(root)
    }

    class TrainViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        var rootView: View = itemview

        var signView: TextView? = null
        var titleView: TextView? = null
        var subtitleView: TextView? = null
        var courseView: TextView? = null
        var progressView: PercentageIndicator? = null
        var statusView: ImageView? = null
        var examTagView: ImageView? = null

        init {
            with(rootView) {
                signView=findViewById(R.id.tvSign)
                titleView=findViewById(R.id.tvTitle)
                subtitleView=findViewById(R.id.tvSubTitle)
                courseView=findViewById(R.id.tvCourse)
                statusView=findViewById(R.id.ivStatus)
                examTagView=findViewById(R.id.ivExamTag)
            }
        }
    }


}
