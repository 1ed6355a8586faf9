/*
 * Recommended-lessons tab of the class detail screen, listing courses and books in one list
 * through type-keyed binders. Once the activity is created, it registers itself as the presenter's
 * lesson view and requests lessons. The presenter then calls back with onLessonsLoaded or
 * onMoreLessonsLoaded, which rebind the list or show an empty page.
 */
package com.ximalaya.kidknowledge.pages.discover.classes.detail.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.book.BookBean
import com.ximalaya.kidknowledge.bean.course.CourseBean
import com.ximalaya.kidknowledge.pages.common.binder.OnItemClickListener
import com.ximalaya.kidknowledge.pages.discover.classes.detail.ClassDetailContract

class ClassRecommendListFragment : BaseClassDetailListFragment(), ClassDetailContract.LessonView{

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val res = super.onCreateView(inflater, container, savedInstanceState)
        mAdapter.register(CourseBean::class.java, CourseLecturerAdapter(activity))
        // The fragment must be attached here, because activity is cast to a non-null Activity.
        val bookProgressAdapter = BookProgressAdapter(activity as Activity)
        bookProgressAdapter.setOnItemClickListener(object : OnItemClickListener.NoOpOnItemClickListener() {
            override fun onItemClick(view: View, position: Int) {
                // The position indexes the shared adapter list, and the cast holds only because
                // this binder is registered for BookBean rows alone.
                val bookBean = mAdapter.items[position] as BookBean
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("bily://audio_detail")
                )

                intent.putExtra("from", 1003)
                intent.putExtra("audioType", 1001)
                intent.putExtra("title", bookBean.title)
                intent.putExtra("bookId", bookBean.bookId)
                startActivity(intent)
            }
        })
        mAdapter.register(BookBean::class.java, bookProgressAdapter)
        return res
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view is attached before the fetch so the presenter has somewhere to report the
        // result.
        viewModel?.lessonView = this
        viewModel?.fetchLessons()
    }

    override fun onLessonsLoaded() {
        val lessonList = viewModel?.getLessonItems()
        // A null or empty list swaps in the empty-recommendation page instead of the list;
        // otherwise the footer code depends on whether the presenter reports that every lesson is
        // loaded.
        if (lessonList != null && lessonList.isNotEmpty()) {
            mAdapter.setItems(lessonList)
            if (viewModel?.isAllLessonsLoaded() == true)
                mRecycleView.addFooter(1021)
            else
                mRecycleView.addFooter(1010)
            mAdapter.notifyDataSetChanged()
        }
        else {
            showErrorFragment(R.layout.fragment_none_class_recommend, null)
        }
    }

    override fun onMoreLessonsLoaded() {
        onLessonsLoaded()
    }

    override fun reload() {
        viewModel?.fetchLessons()
    }
}
