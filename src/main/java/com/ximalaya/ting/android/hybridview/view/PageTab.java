/*
 * Holds one tab of a hybrid page's title bar. A tab has an id plus either a ready-made view or a
 * title, url and numeric type. It also carries an optional listener that fires only when
 * runCallback is called. Its position starts unset and is assigned later by whoever lays out the
 * tabs.
 */
package com.ximalaya.ting.android.hybridview.view;

import android.view.View;

import com.ximalaya.ting.android.hybridview.HybridMarker;

public class PageTab implements HybridMarker {
    private TabActionListener callback;
    public CrossFadeIcon icon;
    public String id;
    /**
     * Stays -1 until setPosition is called, so -1 marks a tab not yet placed.
     */
    private int position = -1;
    public CharSequence title;
    public int type;
    public String url;
    public View view;

    public PageTab(String tabId, View view) {
        this.id = tabId;
        this.view = view;
    }

    public PageTab(String tabId, CharSequence tabTitle, String tabUrl, int type) {
        this.id = tabId;
        this.title = tabTitle;
        this.url = tabUrl;
        this.type = type;
    }

    public PageTab(String tabId, CharSequence tabTitle, String tabUrl, int type, TabActionListener callback) {
        this.id = tabId;
        this.title = tabTitle;
        this.url = tabUrl;
        this.type = type;
        this.callback = callback;
    }

    public TabActionListener getCallback() {
        return this.callback;
    }

    public void setCallback(TabActionListener callback) {
        this.callback = callback;
    }

    public void setUrl(String tabUrl) {
        this.url = tabUrl;
    }

    /**
     * Does nothing when no listener came through the five-argument constructor or setCallback.
     */
    public void runCallback() {
        if (this.callback != null) {
            this.callback.onTabAction();
        }
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public static interface TabActionListener {
        void onTabAction();
    }
}
