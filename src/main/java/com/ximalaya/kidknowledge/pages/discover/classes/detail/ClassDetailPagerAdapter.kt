/*
 * Pages the class detail tabs: TabFragmentAdapter builds each fragment from the given page
 * entries, and this subclass only keeps the presenter handed to it.
 */
package com.ximalaya.kidknowledge.pages.discover.classes.detail

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ximalaya.kidknowledge.widgets.TabFragmentAdapter

class ClassDetailPagerAdapter(
        trainPresenter: ClassDetailPresenter,
        fm: FragmentManager,
        fragList: List<TabFragmentAdapter.PageEntry>
) : TabFragmentAdapter(fm, fragList) {
    var presenter: ClassDetailPresenter

    init {
        presenter = trainPresenter
    }

    override fun getItem(i: Int): Fragment {
        return super.getItem(i)
    }
}
