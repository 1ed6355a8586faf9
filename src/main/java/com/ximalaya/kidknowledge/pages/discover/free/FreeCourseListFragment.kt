/*
 * Shows the free courses of one category: `newInstance` stores the category id and name in the
 * fragment arguments, and `createPresenter` reads them back to build the `FreeCourseRecordLoader`
 * that feeds the list shown by `CourseDisplayFragment`.
 */
package com.ximalaya.kidknowledge.pages.discover.free

import android.os.Bundle
import com.ximalaya.kidknowledge.bean.freecourse.FreeCourseCategory
import com.ximalaya.kidknowledge.pages.BaseListViewModel
import com.ximalaya.kidknowledge.pages.CourseDisplayFragment
import com.ximalaya.kidknowledge.pages.discover.free.model.FreeCourseRecordLoader

class FreeCourseListFragment : CourseDisplayFragment() {

    companion object {
        const val KEY_CATEGORY_ID = "FREE_COURSE_CATEGORY_ID"
        const val KEY_CATEGORY_NAME = "FREE_COURSE_CATEGORY_NAME"
        fun newInstance(id: Long, name: String?): FreeCourseListFragment {
            val fragment = FreeCourseListFragment()
            val bundle = Bundle()
            bundle.putLong(KEY_CATEGORY_ID, id)
            bundle.putString(KEY_CATEGORY_NAME, name)
            fragment.arguments = bundle
            return fragment
        }
    }



    override fun createPresenter(): BaseListViewModel? {
        // Without arguments no loader is built and null is returned. A missing id reads back as 0
        // from `getLong`, and the name may be null, so the category can carry a null name.
        arguments?.let {
            val id = it.getLong(KEY_CATEGORY_ID)
            val name = it.getString(KEY_CATEGORY_NAME)
            val category = FreeCourseCategory(id, name)
            return FreeCourseRecordLoader(category, this)
        }
        return null
    }

}
