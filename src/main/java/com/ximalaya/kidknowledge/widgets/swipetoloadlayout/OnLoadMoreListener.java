package com.ximalaya.kidknowledge.widgets.swipetoloadlayout;

/**
 * load more listener
 */
public interface OnLoadMoreListener {
    /**
     * 加载更多时回调
     */
    void onRelease();
    
}
