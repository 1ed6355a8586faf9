/*
 * Refresh header that starts a continuous rotation on its header_loading_view child as soon as
 * inflation finishes, whatever the pull or refresh state. Each RefreshHeader and
 * RefreshingListener callback is overridden with an empty body, so the layout's calls have no
 * visible effect here.
 */
package com.ximalaya.kidknowledge.widgets.swipetoloadlayout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeRefreshHeaderLayout;

public class RefreshHeaderView extends SwipeRefreshHeaderLayout {
    
    public RefreshHeaderView(Context context) {
        this(context, null);
    }
    
    public RefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public RefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    /**
     * The child can only be found after inflation, so the animation starts here and not in a
     * constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        startRotateAnimation();
    }
    
    private void startRotateAnimation() {
        Animation rotateAnim = AnimationUtils.loadAnimation(getContext(), R.anim.animation_rotate);
        // Linear interpolation keeps the rotation speed constant, with no easing in or out on each
        // cycle.
        rotateAnim.setInterpolator(new LinearInterpolator());
        
        // Requires a child with this id in the inflated layout; findViewById returns null
        // otherwise and startAnimation would throw.
        View view = findViewById(R.id.header_loading_view);
        view.startAnimation(rotateAnim);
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
