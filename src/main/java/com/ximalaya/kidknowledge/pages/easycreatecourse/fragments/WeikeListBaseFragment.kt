/*
 * Gives subclasses the CourseListViewModel scoped to their host activity, so sibling fragments in
 * that activity share one instance; null when not attached.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel.CourseListViewModel

abstract class WeikeListBaseFragment : Fragment() {

    protected fun getListViewModel(): CourseListViewModel? {
        return activity?.let {
            ViewModelProviders.of(it).get(CourseListViewModel::class.java)
        }
    }
}
