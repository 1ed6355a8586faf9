/*
 * Holds an ordered fragment list for a ViewPager; every list change calls notifyDataSetChanged so
 * the pager re-reads count, ids and positions.
 */
package com.ximalaya.kidknowledge.widgets;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over fragment instances that can be added, inserted and removed while shown: each
 * fragment keeps its own item id, and one no longer held is reported as gone.
 */
public class TabFragmentAdapter2 extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    public TabFragmentAdapter2(@NonNull FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
        notifyDataSetChanged();
    }

    public void insertFragment(int index, Fragment fragment) {
        // Out-of-range indexes are clamped, not rejected: with three fragments, -2 inserts at 0
        // and 9 appends at 3.
        fragments.add(Math.min(Math.max(index, 0), fragments.size()), fragment);
        notifyDataSetChanged();
    }

    public void removeFragment(int index) {
        if (index >= 0 && index < fragments.size()) {
            fragments.remove(index);
            notifyDataSetChanged();
        }
    }

    public Fragment getFragmentAt(int index) {
        return index >= 0 && index < fragments.size() ? fragments.get(index) : null;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the fragment instance, not its position, so after an insert or removal
        // a fragment keeps the same id the pager uses to find it.
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // A held fragment reports its current index so the pager moves its page; a removed one
        // gives POSITION_NONE so its page is dropped.
        int index = fragments.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
