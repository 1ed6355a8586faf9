/*
 * Course display fragment whose list is loaded by a CourseListPresenter, with the fragment itself
 * passed in as the view callback.
 */
package com.ximalaya.kidknowledge.pages.discover.youxiang

import com.ximalaya.kidknowledge.pages.BaseListViewModel
import com.ximalaya.kidknowledge.pages.CourseDisplayFragment

class YouxiangCourseListFragment : CourseDisplayFragment() {
    override fun createPresenter(): BaseListViewModel {
        return CourseListPresenter(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
