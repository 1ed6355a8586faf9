/*
 * Binds a StaticNavigations item to a fixed row of four navigation buttons in a multitype list.
 * The item's fields are never read; the subclass provides the Activity. Each bind installs
 * listeners that record an event through SimpleTrackHelper and then open a page from that
 * activity. The framework callbacks delegate to the open hooks createHolder() and bindHolder(),
 * which subclasses can override.
 */
package com.ximalaya.kidknowledge.pages.common.binder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.recommend.StaticNavigations
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper
import com.ximalaya.kidknowledge.pages.discover.classes.classlist.ClassListActivity
import com.ximalaya.kidknowledge.pages.mine.StudyRankActivity
import com.ximalaya.kidknowledge.pages.train.TaskActivity
import kotlinx.android.synthetic.main.recommend_layout_fast_navigation.view.*
import me.drakeet.multitype.ItemViewBinder

abstract class NavigationBinder : ItemViewBinder<StaticNavigations, NavigationBinder.NavigationViewHolder>() {

    /**
     * Supplied by the subclass; every click listener keeps this reference to start its target
     * page.
     */
    abstract val activity: Activity

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): NavigationViewHolder {
        // Delegates to the overridable hook, so a subclass can swap the holder without touching
        // the framework callback.
        return NavigationBinder@this.createHolder(inflater, parent)
    }

    protected open fun createHolder(inflater: LayoutInflater, parent: ViewGroup): NavigationViewHolder {
        return NavigationViewHolder(inflater.context, parent)
    }

    override fun onBindViewHolder(holder: NavigationViewHolder, item: StaticNavigations) {
        NavigationBinder@this.bindHolder(holder, item)
    }

    protected open fun bindHolder(holder: NavigationBinder.NavigationViewHolder, item: StaticNavigations) {
        holder.bind(activity)
    }

    /**
     * Inflates its own layout from the context with attachToRoot false, because RecyclerView
     * attaches item views itself.
     */
    class NavigationViewHolder(context: Context, parent: ViewGroup?) : RecyclerView.ViewHolder(
            LayoutInflater.from(context).
                    inflate(R.layout.recommend_layout_fast_navigation, parent, false)) {

        /**
         * New listener objects are set on every bind and replace the previous ones, so a recycled
         * holder always uses the most recently passed activity.
         */
        fun bind(activity: Activity) {

            itemView.navigationButtonTrainingPlan.setOnClickListener(TrainingPlanClickListener(activity))
            itemView.navigationButtonMyClass.setOnClickListener(MyClassClickListener(activity))
            itemView.navigationButtonExamTask.setOnClickListener(ExamTaskClickListener(activity))
            itemView.navigationButtonStudyRank.setOnClickListener(StudyRankClickListener(activity))
        }

        class TrainingPlanClickListener(private val activity: Activity) : View.OnClickListener {

            override fun onClick(v: View) {
                SimpleTrackHelper.getInstance().recordSquareTrain()
                // The training plan and the exam task both open TaskActivity and differ only in
                // the second argument: 1 here and 2 in ExamTaskClickListener.
                TaskActivity.start(activity, 1)
            }

        }

        class MyClassClickListener(private val activity: Activity) : View.OnClickListener {

            override fun onClick(v: View) {
                SimpleTrackHelper.getInstance().recordSquareClass()
                activity.startActivity(Intent(activity, ClassListActivity::class.java))
            }

        }

        class ExamTaskClickListener(private val activity: Activity) : View.OnClickListener {

            override fun onClick(v: View) {
                SimpleTrackHelper.getInstance().recordSquareExam()
                TaskActivity.start(activity, 2)
            }

        }

        class StudyRankClickListener(private val activity: Activity) : View.OnClickListener {

            override fun onClick(v: View) {
                SimpleTrackHelper.getInstance().recordSquareStudyRank()
                // The extra's key and value are plain string literals, not shared constants.
                activity.startActivity(
                        Intent(activity, StudyRankActivity::class.java).putExtra("INTENT_KEY_FROM_PAGE", "discover_recommend"))
            }
        }
    }
}
