package com.ximalaya.kidknowledge.widgets.swipetoloadlayout;

/**
 * refresh Listener 刷新监听
 */
public interface OnRefreshListener {
    /**
     * Called when a refresh is triggered; nothing is passed in or returned.
     */
    void refresh();
}
