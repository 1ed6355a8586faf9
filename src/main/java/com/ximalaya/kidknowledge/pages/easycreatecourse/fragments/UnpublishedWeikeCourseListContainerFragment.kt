/*
 * Hosts the unpublished-course list for container type 0 and swaps between loading, list, empty
 * and network-error child fragments according to the view model's firstState. On first creation it
 * sets Loading and starts a refreshing load. Each firstCourses update then moves the state to
 * Empty or Content, and the state observer replaces the child that is shown. The child list fills
 * its adapter from the same firstCourses value.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.ximalaya.kidknowledge.bean.easycreatecourse.Course
import com.ximalaya.kidknowledge.pages.NetWorkErrorFragment
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel.CourseListViewModel

class UnpublishedWeikeCourseListContainerFragment : WeikeListBaseContainerFragment() {

    override fun getContainerType(): Int = 0

    override fun createContentFragment(): Fragment = courseListFragment

    /**
     * Created once and reused, so each switch back to Content shows the same list instance.
     */
    val courseListFragment: UnpublishedCourseList by lazy { UnpublishedCourseList() }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Skipped when restoring from saved state, so a restored instance does not start a second
        // load.
        if (savedInstanceState == null) {
            this.getListViewModel()?.firstState?.value = CourseListViewModel.ViewState.Loading
            this.getListViewModel()?.loadCourses(this.getContainerType(), this@UnpublishedWeikeCourseListContainerFragment, true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.getListViewModel()?.firstState?.observe(viewLifecycleOwner,
            Observer<CourseListViewModel.ViewState> {
                when (it) {
                    CourseListViewModel.ViewState.Loading -> replaceContent(loadingFragment)
                    CourseListViewModel.ViewState.Content -> replaceContent(courseListFragment)
                    CourseListViewModel.ViewState.Empty -> replaceContent(noCourseFragment)
                    CourseListViewModel.ViewState.Error -> replaceContent(netWorkErrorFragment)
                    // A null state leaves the current child unchanged.
                    null -> {
                    }
                }
            })

        this.getListViewModel()?.firstCourses?.observe(viewLifecycleOwner, Observer<List<Course>> {
            // A null or empty list means Empty. The state is written only when it differs, so the
            // state observer does not replace the same child again.
            if (it.isNullOrEmpty()) {
                if (this.getListViewModel()?.firstState?.value != CourseListViewModel.ViewState.Empty) {
                    this.getListViewModel()?.firstState?.value = CourseListViewModel.ViewState.Empty
                }
            } else {
                if (this.getListViewModel()?.firstState?.value != CourseListViewModel.ViewState.Content) {
                    this.getListViewModel()?.firstState?.value = CourseListViewModel.ViewState.Content
                }
            }
        })
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    override fun onActionClicked(fragment: NetWorkErrorFragment) {
        // Loading is set before the base retry handling, so the loading child replaces the error
        // view.
        this.getListViewModel()?.firstState?.value = CourseListViewModel.ViewState.Loading

        super.onActionClicked(fragment)
    }


}
