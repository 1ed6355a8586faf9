/*
 * Shows course records by giving CourseDisplayFragment a CourseRecordPresenter whose mode and
 * subMode come from the fragment arguments.
 */
package com.ximalaya.kidknowledge.pages.discover.party

import com.ximalaya.kidknowledge.pages.BaseListViewModel
import com.ximalaya.kidknowledge.pages.CourseDisplayFragment

class PartyCourseListFragment : CourseDisplayFragment() {

    override fun createPresenter(): BaseListViewModel = CourseRecordPresenter(this)
        .apply {
            // Arguments must be set before the presenter is created. A missing categoryId or type
            // reads as 0.
            mode = arguments!!.getInt("categoryId")
            subMode = arguments!!.getInt("type")
        }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
