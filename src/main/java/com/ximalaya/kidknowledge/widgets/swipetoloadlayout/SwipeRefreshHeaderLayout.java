/*
 * FrameLayout base for refresh headers that implements both RefreshingListener and RefreshHeader
 * with empty bodies, so subclasses override only the callbacks they use. Its child views come from
 * whatever layout is inflated into it, and it keeps no state of its own.
 */
package com.ximalaya.kidknowledge.widgets.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeRefreshHeaderLayout extends FrameLayout implements RefreshingListener, RefreshHeader {
    
    /**
     * Code-only constructor that chains with null attributes and style 0 down to the
     * three-argument form.
     */
    public SwipeRefreshHeaderLayout(Context context) {
        this(context, null);
    }
    
    public SwipeRefreshHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * The only constructor that reaches FrameLayout, so every creation path ends here.
     */
    public SwipeRefreshHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * 刷新时动画
     */
    @Override
    public void onRefreshing() {
    
    }
    
    /**
     * 下拉过程
     * 刷新时下拉Header Padding也会改变 !refreshing ,
     * 加载更多时上拉Footer Padding也会改变 loadingMore
     */
    @Override
    public void onPullProgress(int headerPaddingTop, boolean refreshing, boolean loadingMore) {
    
    }
    
    /**
     * Header下拉直至隐藏后触发
     */
    @Override
    public void onRefreshEnd() {
    
    }
    
    /**
     * 触发刷新时回调,不在这里执行动画
     */
    @Override
    public void onRefreshStart() {
    
    }
    
    /**
     * 刷新完成后执行回调
     */
    @Override
    public void onRefreshComplete() {
    
    }
    
    /**
     * 当加载后没有更多数据时回调
     */
    @Override
    public void onLoadEnd() {
    
    }
}
