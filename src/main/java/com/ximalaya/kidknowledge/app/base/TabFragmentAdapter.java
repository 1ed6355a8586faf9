/*
 * Makes ViewPager pages through createFragment and caps how many detached pages stay in the
 * FragmentManager. FragmentPagerAdapter detaches a page in destroyItem and reattaches it in
 * instantiateItem when its tag is found. This class records each detached page in kept and drops
 * it when it is shown again. finishUpdate removes the oldest entries once kept grows past maxKept.
 * Pinned positions skip destroyItem, so they are never detached or counted.
 */
package com.ximalaya.kidknowledge.app.base;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.LinkedList;
import java.util.List;

/**
 * Pages made by createFragment. A page scrolled away is detached and kept, up to maxKept of them;
 * beyond that the oldest is removed and made anew when it comes back. Pinned positions are never
 * detached.
 */
public abstract class TabFragmentAdapter extends FragmentPagerAdapter {

    private final FragmentManager fragmentManager;
    private final int maxKept;
    /**
     * Detached pages, oldest first.
     */
    private final LinkedList<Fragment> kept = new LinkedList<>();

    public TabFragmentAdapter(@NonNull FragmentManager fragmentManager, int maxKept) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.maxKept = maxKept;
    }

    @NonNull
    public abstract Fragment createFragment(int position);

    public abstract List<Integer> getPinnedPositions();

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        // A reattached page must leave the queue so it is not removed while visible; for a newly
        // made page this does nothing.
        kept.remove(item);
        return item;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        List<Integer> pinned = getPinnedPositions();
        // A null list means no position is pinned.
        if (pinned != null && pinned.contains(position)) {
            return;
        }
        super.destroyItem(container, position, object);
        kept.add((Fragment) object);
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        super.finishUpdate(container);
        // With maxKept 2 and kept holding A, B, C, only A is removed; its tag is gone, so getItem
        // makes it anew next time.
        if (kept.size() > maxKept) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            while (kept.size() > maxKept) {
                transaction.remove(kept.removeFirst());
            }
            // Runs at once so the removed pages are gone before the next instantiateItem looks
            // them up.
            transaction.commitNowAllowingStateLoss();
        }
    }
}
