/*
 * Shows the published course list of a shared course-list view model, swapping the visible child
 * fragment to loading, list, empty or network-error as the model's secondState changes. On first
 * creation it sets the state to Loading and starts loadCourses with container type 1. The
 * secondCourses observer turns each course list into Content or Empty, and that state change in
 * turn picks the child fragment to show.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.ximalaya.kidknowledge.bean.easycreatecourse.Course
import com.ximalaya.kidknowledge.pages.NetWorkErrorFragment
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel.CourseListViewModel

class PublishedWeikeCourseListContainerFragment : WeikeListBaseContainerFragment() {
    /**
     * Returned by getContainerType and passed to loadCourses as the container type.
     */
    private val pageType: Int = 1

    override fun getContainerType(): Int {
        return pageType
    }

    /**
     * Lazy, so createContentFragment and the Content branch of handleState both use this same
     * instance.
     */
    val courseListFragment: PublishedCourseList by lazy {
        PublishedCourseList()
    }

    override fun createContentFragment(): Fragment {
        return courseListFragment
    }


    override fun onActionClicked(fragment: NetWorkErrorFragment) {
        // Switches to the loading fragment through the secondState observer before the base class
        // handles the retry click.
        getListViewModel()?.secondState?.value = CourseListViewModel.ViewState.Loading
        super.onActionClicked(fragment)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Skipped when restoring from saved state, so the initial load runs only on first
        // creation.
        if (savedInstanceState == null) {
            getListViewModel()?.secondState?.value = CourseListViewModel.ViewState.Loading
            //首次打开的时候，加载网络
            getListViewModel()?.loadCourses(getContainerType(), this, true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to viewLifecycleOwner, so the observers go away with the view, and a re-created
        // view does not add a second set.
        getListViewModel()?.secondState?.observe(viewLifecycleOwner, Observer {
            handleState(it)
        })
        getListViewModel()?.secondCourses?.observe(viewLifecycleOwner, Observer {
            handleCourses(it)
        })
    }

    private fun handleState(state: CourseListViewModel.ViewState?) {
        when (state) {
            CourseListViewModel.ViewState.Loading -> {
                replaceContent(loadingFragment)
            }
            CourseListViewModel.ViewState.Content -> {
                replaceContent(courseListFragment)
            }
            CourseListViewModel.ViewState.Empty -> {
                replaceContent(noCourseFragment)
            }
            CourseListViewModel.ViewState.Error -> {
                replaceContent(netWorkErrorFragment)
            }
            // Matched only to keep the when exhaustive; the current child fragment stays as it is.
            null -> {
            }
        }
    }

    private fun handleCourses(courses: List<Course>?) {
        // A null or empty list becomes Empty, and a list with one course becomes Content. The
        // inequality checks skip setting a state that is already current, since LiveData notifies
        // observers even when the same value is set again.
        if (!courses.isNullOrEmpty()) {
            if (getListViewModel()?.secondState?.value != CourseListViewModel.ViewState.Content) {
                getListViewModel()?.secondState?.value = CourseListViewModel.ViewState.Content
            }
        } else {
            if (getListViewModel()?.secondState?.value != CourseListViewModel.ViewState.Empty) {
                getListViewModel()?.secondState?.value = CourseListViewModel.ViewState.Empty
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
