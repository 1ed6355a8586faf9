/*
 * Declares a title bar contract. PageTab tabs are added, found by tag and removed. The title and
 * content views can be swapped, the back and home buttons controlled, and a progress bar shown or
 * hidden.
 */
package com.ximalaya.ting.android.hybridview.view;

import android.view.View;
import android.widget.ProgressBar;

public interface TitleBarApi {
    public interface TitleActionListener {
        void onTitleAction();
    }

    int computeOffset(int type, int pos);

    PageTab findItem(String tag);

    void showTitleBar();

    void setTitleView(View titleView);

    void addTab(PageTab tab);

    void removeAllTabs();

    void removeTab(String type);

    View getTitleView();

    void hideProgressBar();

    void showProgressBar();

    View getBackButton();

    View getContentView();

    int getHeight();

    ProgressBar getProgressBar();

    void setDisplayHomeAsUpEnabled(boolean enabled);

    void setHomeButtonEnable(boolean enabled);

    void setContentView(View view);

    void setTitle(String html);

    void setTitleViewVisible(boolean visible);
}
