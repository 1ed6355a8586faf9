/*
 * Supplies the train screen's tab fragments from the given page entries. Each TrainListFragment or
 * ExamListFragment page gets the one shared presenter, which is attached to that fragment as the
 * page is produced.
 */
package com.ximalaya.kidknowledge.pages.train

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ximalaya.kidknowledge.pages.train.examlist.ExamListFragment
import com.ximalaya.kidknowledge.pages.train.trainlist.TrainListFragment
import com.ximalaya.kidknowledge.widgets.TabFragmentAdapter

class TrainPagerAdapter(trainPresenter: TrainPresenter,
                        fm: FragmentManager,
                        fragList: List<TabFragmentAdapter.PageEntry>) : TabFragmentAdapter(fm, fragList) {


    var presenter: TrainPresenter = trainPresenter

    override fun getItem(position: Int): Fragment {
        val item = super.getItem(position)

        // Fragments of any other type are returned unchanged and get no presenter.
        if (item is TrainListFragment) {
            item.presenter = presenter
            item.presenter?.attachView(item)
        } else if (item is ExamListFragment) {
            item.presenter = presenter
            item.presenter?.attachView(item)
        }


        return item
    }

}
