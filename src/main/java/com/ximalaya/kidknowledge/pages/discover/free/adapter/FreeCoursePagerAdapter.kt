/*
 * Backs a view pager with a list of title and fragment pairs that a subclass supplies: the page
 * count, each page title and each page fragment are all read from getTabList() by position.
 */
package com.ximalaya.kidknowledge.pages.discover.free.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.ximalaya.kidknowledge.pages.discover.free.FreeCourseListFragment

abstract class FreeCoursePagerAdapter(fm: FragmentManager)
    : FragmentStatePagerAdapter(fm) {

    override fun getItem(i: Int): Fragment {
        return getCourseListFragment(i)
    }

    override fun getCount(): Int {
        return getTabList().size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return getTabList()[position].first
    }

    /**
     * getTabList() is called anew on every lookup, so it must keep the same order and size between
     * calls.
     */
    fun getCourseListFragment(i: Int) = getTabList()[i].second

    abstract fun getTabList(): MutableList<Pair<String, FreeCourseListFragment>>

}
