/*
 * Abstract base fragment that shows courses in a RecyclerView inside a SwipeToLoadLayout, leaving
 * the list type, the course list and the "more" handler to subclasses. Pull-to-refresh and
 * load-more both ask the list view model to load courses for the current list type, passing this
 * fragment along. The protected helpers close the loading indicators, the dialog and errors once a
 * load finishes. Deleting runs from a confirmation dialog through the view model's delete call,
 * then removes the row locally and reloads.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.easycreatecourse.Course
import com.ximalaya.kidknowledge.network.error.ServerErrorWrapperException
import com.ximalaya.kidknowledge.pages.common.HybridActivity
import com.ximalaya.kidknowledge.pages.coursealbum.CourseAlbumActivity
import com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.course.CourseListAdapter
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel.CourseListViewModel
import com.ximalaya.kidknowledge.utils.DpConverter
import com.ximalaya.kidknowledge.widgets.KidDialog
import com.ximalaya.kidknowledge.widgets.ListDividerDecoration
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.OnLoadMoreListener
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.OnRefreshListener
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout

abstract class CourseListFragment : WeikeListBaseFragment() {
    companion object {
        private val CLASS_NAME = CourseListFragment::class.java.name
        private val urlArgKey = "$CLASS_NAME.ARG_KEY_URL_TO_LOAD_LIST"
        /**
         * Tag used by showError when logging stack traces of non-server errors.
         */
        val logTag = CourseListFragment::class.java.simpleName
    }

    protected var recyclerView: RecyclerView? = null
    /**
     * Computed on first read from the fragment's context, so it must not be read before the
     * fragment is attached; it holds 66 dp rounded to pixels.
     */
    protected val scrollUpSize by lazy {
        DpConverter.dpToPxRounded(context, 66)
    }
    /**
     * Closed by dismissDialog, which cancels it only while it is showing.
     */
    protected var dialog: KidDialog? = null
    abstract fun getListType(): Int
    abstract fun setListType(listType: Int)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.easy_create_course_fragment_course_list, container, false)
    }

    abstract fun setCourses(courses: List<Course>)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = requireView().findViewById(R.id.swipe_target)
        val activity = activity
        // The layout manager, adapter and divider are set only when an activity is present;
        // without one the list stays without an adapter.
        if (activity != null) {
            recyclerView?.layoutManager = LinearLayoutManager(activity)
            CourseListAdapter(this).apply {
                onItemClickListener = { course, position ->
                    if (getListType() == 1) {
                        val intent = Intent(activity, CourseAlbumActivity::class.java)
                            .putExtra("courseId", course.id)
                        startActivity(intent)
                    } else {
                        val mediaType = course.mediaType

                        if (mediaType == 3) {
                            val intent = Intent(activity, CourseAlbumActivity::class.java)
                                .putExtra("courseId", course.id)
                                .putExtra("data", 1)
                            startActivity(intent)
                        } else {
                            this@CourseListFragment.activity?.let {
                                HybridActivity.start(it, course.h5LinkUrl)
                            }
                        }
                    }

                }
                // Subclasses decide what the per-item "more" action does.
                onMoreClickListener = getItemClickListener()
            }.also {
                recyclerView?.adapter = it
            }
            ListDividerDecoration(resources, R.color.black_E8E8E8, R.dimen.d_0_5, LinearLayoutManager.VERTICAL).also {
                // The divider is inset 20 dp from the left edge.
                it.setLeftOffset(DpConverter.dpToPxRounded(activity, 20))
            }.also {
                recyclerView?.addItemDecoration(it)
            }
        }

        requireView().findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout).setOnRefreshListener(object : OnRefreshListener{
            override fun refresh() {
                // Refresh passes true as the third argument, while load-more leaves it out and
                // relies on the default.
                getListViewModel()?.loadCourses(getListType(), this@CourseListFragment, true)
            }

        })

        requireView().findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout).setOnLoadMoreListener(object :OnLoadMoreListener{
            override fun onRelease() {
                getListViewModel()?.loadCourses(getListType(), this@CourseListFragment)
            }

        })
    }

    /**
     * Clears whichever indicator is active, so one method serves both refresh and load-more
     * completions; it needs the view to exist or requireView throws.
     */
    protected fun finishLoading() {
        if (requireView().findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout).isRefreshing) {
            requireView().findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout).setRefreshing(false)
        }
        if (requireView().findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout).isLoadingMore) {
            requireView().findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout).setLoadingMore(false)
        }
    }

    protected fun dismissDialog() {
        dialog?.apply {
            if (isShowing) {
                cancel()
            }
        }
    }

    /**
     * A server error shows its own message unchanged; any other throwable is logged and replaced
     * by the given default text. The toast appears only while attached to an activity.
     */
    protected fun showError(throwable: Throwable, defaultMessage: String) {
        val errorMsg = when(throwable) {
            is ServerErrorWrapperException -> throwable.serverExceptionMessage
            else -> {
                Log.e(logTag, Log.getStackTraceString(throwable))
                defaultMessage
            }
        }
        activity?.also {
            Toast.makeText(it, errorMsg, Toast.LENGTH_SHORT).show()
        }
    }

    protected fun showDeleteConfirm(courseId: Long, position: Int) {
        activity?.also {
            AlertDialog.Builder(it).run {
                setTitle("删除课程")
                setMessage("课程删除后将无法恢复")
                // The delete runs on the io scheduler and its result is observed on the main
                // thread, so removeCourseAt and showError touch views on the UI thread.
                setPositiveButton("确认删除") { _, _ ->
                    getListViewModel()?.deleteCourse(courseId)
                        ?.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        ?.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        ?.subscribe({
                            removeCourseAt(position)
                        }, {
                            showError(it, "删除失败")
                        })
                }
                setNegativeButton("取消") { dialogInterface, _ -> dialogInterface.dismiss() }
                show()
            }
        }
    }

    protected fun removeCourseAt(index: Int) {
        // A refresh for list type 0 is requested before the local removal, whatever this
        // fragment's own list type is.
        getListViewModel()?.loadCourses(0,this,true)
        (recyclerView?.adapter as? CourseListAdapter)?.let {
            (it.courses as? MutableList<Course>)?.removeAt(index)
            it.notifyDataSetChanged()
            // Mark the matching list as empty once its last course is gone
            if (it.courses?.isEmpty() == true) {
                // For example, deleting the only course of an UnpublishedCourseList sets
                // firstState to Empty, while for a PublishedCourseList secondState is set.
                when(this) {
                    is UnpublishedCourseList -> getListViewModel()?.firstState?.setValue(CourseListViewModel.ViewState.Empty)
                    is PublishedCourseList -> getListViewModel()?.secondState?.setValue(CourseListViewModel.ViewState.Empty)
                }
            }
        }
    }

    /**
     * Supplies the handler for each item's "more" click, receiving the course and its position.
     */
    abstract fun getItemClickListener(): (Course, Int) -> Unit
}
