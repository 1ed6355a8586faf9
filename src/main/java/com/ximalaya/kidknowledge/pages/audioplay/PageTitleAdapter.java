/*
 * Adds page titles to TabFragmentAdapter2 from a replaceable array; setTitles returns the adapter
 * so it can be chained with page changes.
 */
package com.ximalaya.kidknowledge.pages.audioplay;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ximalaya.kidknowledge.widgets.TabFragmentAdapter2;

public class PageTitleAdapter extends TabFragmentAdapter2 {


    /**
     * Three empty defaults until setTitles replaces the array, which is stored by reference.
     */
    public String[] titles = new String[]{"", "", ""};

    public PageTitleAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Positions past the array end get an empty title, e.g. position 2 with a two-title array.
        return position < titles.length ? titles[position] : "";
    }

    public String[] getTitles() {
        return titles;
    }

    public PageTitleAdapter setTitles(String[] titles) {
        this.titles = titles;
        return this;
    }
}
