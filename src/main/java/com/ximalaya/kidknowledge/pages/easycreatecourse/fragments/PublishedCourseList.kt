/*
 * Lists published courses on the shared CourseListFragment screen, fed by the list view model's
 * second set of LiveData: the courses, a has-more flag and a loading flag. setCourses writes the
 * course LiveData, and its observer copies the list into the adapter and ends loading. Tapping a
 * course opens a dialog offering off-shelf, delete or cancel, and each action first dismisses the
 * dialog.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.easycreatecourse.Course
import com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.course.CourseListAdapter
import com.ximalaya.kidknowledge.widgets.KidDialog
import com.ximalaya.kidknowledge.widgets.ShapedImageView
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PublishedCourseList : CourseListFragment() {

    /**
     * Backs both getListType and setListType and starts at 1, so the base class reads back
     * whatever value was last stored.
     */
    private var currentPage=1

    /**
     * An inner-class instance, so it reads the fragment's activity and view model at tap time
     * rather than at construction.
     */
    private val itemClickAction: (course: Course, position: Int) -> Unit = PublishedCourseMenuAction()

    override fun getListType(): Int = currentPage

    override fun setListType(page: Int) {
        currentPage=page
    }

    override fun getItemClickListener(): (course: Course, position: Int) -> Unit = itemClickAction

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getListViewModel()?.secondCourses?.observe(viewLifecycleOwner, Observer { courseList ->

            recyclerView?.adapter?.let { adapter ->
                if (adapter is CourseListAdapter) {
                    adapter.courses = courseList
                    adapter.notifyDataSetChanged()
                }
                // Lists of 11 or more items are shifted by scrollUpSize. This check runs for any
                // attached adapter type.
                if (courseList != null && courseList.size > 10) {
                    recyclerView!!.scrollBy(0, scrollUpSize)
                }
            }

            // Called on every delivery, even with no recycler view, so loading always ends once
            // data arrives.
            finishLoading()
        })

        getListViewModel()?.secondHasMore?.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // Turns load-more on or off; a null value leaves the current setting.
                requireView().findViewById<com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout>(R.id.swipeToLoadLayout).setLoadMoreEnabled(it)
            }
        })

        getListViewModel()?.secondLoading?.observe(viewLifecycleOwner, Observer {
            // Treated as a one-shot request: it shows the spinner, then resets the flag, and the
            // redelivered false fails this check.
            if (it == true) {
                requireView().findViewById<SwipeToLoadLayout>(R.id.swipeToLoadLayout).isRefreshing = true
                getListViewModel()?.secondLoading?.value = false
            }

        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setCourses(courseList: List<Course>) {
        // Goes through the LiveData rather than the adapter, so the observer above applies it.
        // With no list view model, the list is dropped.
        getListViewModel()?.secondCourses?.value = courseList
    }

    private inner class PublishedCourseMenuAction : (Course, Int) -> Unit {
        override fun invoke(itemCourse: Course, i: Int) {
            showOperateDialog(itemCourse, i)
        }

        private fun showOperateDialog(itemCourse: Course, i: Int) {
            activity?.let { context ->

                val view = LayoutInflater.from(context).inflate(R.layout.easy_create_course_dialog_operate_published_course, null, false)

                Glide.with(context)
                        .load(R.drawable.easy_create_course_down_shelf)
                        .into(view.findViewById<ShapedImageView>(R.id.iconFirst))

                view.findViewById<AppCompatTextView>(R.id.tvFirstTitle).also {
                    it.text = "下架"
                }

                // The id and the tapped position are captured now, so each action targets the row
                // shown when the dialog opened.
                val courseId = itemCourse.id
                view.findViewById<LinearLayout>(R.id.llFirst).setOnClickListener(
                        OffShelfClickListener(courseId, itemCourse, i)
                )

                view.findViewById<LinearLayout>(R.id.llDelete).setOnClickListener(
                        DeleteClickListener(courseId, itemCourse, i)
                )

                view.findViewById<AppCompatTextView>(R.id.tv_cancel).setOnClickListener(
                        CancelClickListener(itemCourse, i)
                )

                dialog = KidDialog.Builder(context)
                        .setContentView(view).setCancelable(true).buildWithContent()
            }
        }

        private inner class OffShelfClickListener constructor(private val courseId: Long, private val course: Course, private val position: Int) : View.OnClickListener {
            override fun onClick(view: View) {
                dismissDialog()
                // Status 0 takes the course off shelf. The call runs on the io scheduler and its
                // result comes back on the main thread, where success removes the captured row and
                // failure shows an off-shelf-failed message.
                getListViewModel()?.updateShelfStatus(courseId, 0)
                        ?.subscribeOn(Schedulers.io())
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe({
                            removeCourseAt(position)
                        }, {
                            showError(it, "下架失败")
                        })

            }
        }

        private inner class DeleteClickListener constructor(private val courseId: Long, private val course: Course, private val position: Int) : View.OnClickListener {
            override fun onClick(view: View) {
                dismissDialog()
                // Nothing is deleted here: it only opens showDeleteConfirm, and only when a list
                // view model exists.
                getListViewModel()?.let {
                    showDeleteConfirm(courseId, position)
                }
            }
        }

        private inner class CancelClickListener constructor(private val course: Course, private val position: Int) : View.OnClickListener {
            override fun onClick(view: View) {
                dismissDialog()
            }
        }

    }

}
