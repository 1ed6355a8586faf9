/*
 * Refresh header that looks up an AVLoadingIndicatorView by id once its XML children are inflated.
 * Every RefreshHeader and RefreshingListener callback is overridden with an empty body, so pulling
 * and refreshing change nothing in this view.
 */
package com.ximalaya.kidknowledge.widgets.swipetoloadlayout.header;

import android.content.Context;
import android.util.AttributeSet;

import com.wang.avi.AVLoadingIndicatorView;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeRefreshHeaderLayout;

public class AVLRefreshHeaderView extends SwipeRefreshHeaderLayout {

    /**
     * Stays null until onFinishInflate runs, and also stays null if the inflated layout has no
     * avl_view child.
     */
    private AVLoadingIndicatorView indicatorView;

    public AVLRefreshHeaderView(Context context) {
        this(context, null);
    }

    public AVLRefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs after this view's XML children exist, so the lookup has to happen here rather than in a
     * constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        indicatorView = (AVLoadingIndicatorView) findViewById(R.id.avl_view);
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
    public void onPullProgress(int headerPaddingTop, boolean refreshing, boolean isLoadingMore) {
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
