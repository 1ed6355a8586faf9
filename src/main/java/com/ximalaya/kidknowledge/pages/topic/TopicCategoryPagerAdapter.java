/*
 * Turns the loaded category list into one TopicListFragment per tab. Each fragment gets
 * TYPE_PLAIN, its category's id, and the shared scope and type. The count and titles come straight
 * from the list, which is kept by reference.
 */
package com.ximalaya.kidknowledge.pages.topic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ximalaya.kidknowledge.app.base.TabFragmentAdapter;
import com.ximalaya.kidknowledge.pages.topic.bean.TopicCategoryBean;

import java.util.ArrayList;
import java.util.List;

public class TopicCategoryPagerAdapter extends TabFragmentAdapter {

    private List<TopicCategoryBean> categories;

    private List<Integer> pageTypes = new ArrayList<>();

    int scope;

    int type;

    public TopicCategoryPagerAdapter(@NonNull FragmentManager fragmentManager, List<TopicCategoryBean> categories, int scope, int type) {
        super(fragmentManager, 4);

        // pageTypes holds only position 0, and that is what getPinnedPositions returns.
        pageTypes.add(0);
        this.categories = categories;
        this.scope = scope;
        this.type = type;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return TopicListFragment.newInstance(CommonTopicListActivity.TYPE_PLAIN, categories.get(position).getCategoryId(), scope, type);
    }

    @Override
    public List<Integer> getPinnedPositions() {
        return pageTypes;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages. createFragment and getPageTitle index the list directly
        // and assume a position below getCount.
        return categories == null ? 0 : categories.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getCategoryName();
    }
}
