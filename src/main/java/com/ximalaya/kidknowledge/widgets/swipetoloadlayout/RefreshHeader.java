/*
 * Callback contract for a pull-to-refresh header, so the hosting layout can report pull distance,
 * refresh start, refreshing completion, header hiding and end of data.
 */
package com.ximalaya.kidknowledge.widgets.swipetoloadlayout;

/**
 * Implemented by SwipeRefreshHeaderLayout, whose subclasses override only the callbacks they need.
 */
public interface RefreshHeader {
    
    /**
     * 下拉过程
     * 刷新时下拉Header Padding也会改变 !refreshing ,
     * 加载更多时上拉Footer Padding也会改变 loadingMore
     */
    public abstract void onPullProgress(int headerPaddingTop, boolean refreshing, boolean lodingMore);
    
    /**
     * Header下拉直至隐藏后触发
     */
    public abstract void onRefreshEnd();
    
    /**
     * 触发刷新时回调,不在这里执行动画
     */
    public abstract void onRefreshStart();
    
    /**
     * 刷新完成后执行回调
     */
    public abstract void onRefreshComplete();
    
    /**
     * 当加载后没有更多数据时回调
     */
    public abstract void onLoadEnd();
}
