/*
 * Supplies one page per loaded rank result to the activity's ViewPager. Each page is a
 * RankListFragment given only the result's rankListId, and the tab title comes from the title in
 * the result's data.
 */
package com.ximalaya.kidknowledge.pages.rank;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ximalaya.kidknowledge.pages.rank.bean.RankResultBean;
import com.ximalaya.kidknowledge.pages.rank.page.RankListFragment;

import java.util.List;

public class RankPagerAdapter extends FragmentPagerAdapter {

    List<RankResultBean> rankItems;

    public RankPagerAdapter(FragmentManager fm, List<RankResultBean> beans) {
        super(fm);
        rankItems = beans;
    }

    @Override
    public Fragment getItem(int position) {
        // Only the id is passed. The fragment looks up its result in the shared activity view
        // model, so the bean itself never goes into the fragment arguments.
        return RankListFragment.newInstance(rankItems.get(position).getRankListId());
    }

    @Override
    public int getCount() {
        return rankItems == null ? 0 : rankItems.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // A result without data gets an empty tab title.
        return rankItems.get(position).getData() == null ? "" : rankItems.get(position).getData().getTitle();
    }
}
