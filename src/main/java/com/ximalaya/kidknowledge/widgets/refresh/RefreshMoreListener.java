package com.ximalaya.kidknowledge.widgets.refresh;

public interface RefreshMoreListener {
    void onRefresh();

    /**
     * Called by RefreshRecycleView after the footer's type is switched to 1011.
     */
    void loadMore();
}
