/*
 * Load-more footer for a SmartRefreshLayout list. It inflates a layout holding a spinner and a
 * text line, rotates the spinner with the pull distance, and switches the text between pulling,
 * release-to-load and loading. After setNoMoreData(true), the spinner is hidden and an end-of-list
 * message is shown, and onMoving stops touching the text. onStartAnimator starts a continuous
 * spin, and onFinish clears it.
 */
package com.ximalaya.kidknowledge.widgets.smartrefresh;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.footer.FooterLoadingView;

public class SmartRefreshFooter extends FrameLayout implements RefreshFooter {

    FooterLoadingView loadingView;

    TextView loadText;

    Animation rotateAnimation;

    /**
     * While true, onMoving returns early so the end-of-list text stays; only setNoMoreData changes
     * it.
     */
    protected boolean noMoreData = false;

    /**
     * The four-argument FrameLayout constructor exists only from API 21.
     */
    @TargetApi(21)
    public SmartRefreshFooter(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public SmartRefreshFooter(@NonNull Context context) {
        this(context, null);
    }

    public SmartRefreshFooter(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public SmartRefreshFooter(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * A linear interpolator keeps the spin at constant speed. The inflated layout is then added as
     * the only child, with this view set to fill its parent.
     */
    private void initView(Context context) {
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        View view = View.inflate(context, R.layout.smart_refresh_footer, null);
        loadingView = view.findViewById(R.id.progressbar);
        loadText = view.findViewById(R.id.tv_load);
        addView(view);
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    @NonNull
    public SpinnerStyle getSpinnerStyle() {
        // Translate style makes the footer move together with the list content.
        return SpinnerStyle.Translate;
    }

    /**
     * percent is the drag distance relative to the footer height: at or below 1 it shows the
     * pulling text, above 1 the release-to-load text. Rotation follows the drag at 4 degrees per
     * pixel, so offset 30 gives 120 degrees. When not dragging (rebounding or loading), it shows
     * the loading text.
     */
    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        if (noMoreData) return;
        if (isDragging) {
            loadingView.setRotation(offset * 4);
            if (percent <= 1) {
                loadText.setText("正在上拉…");
            }
            if (percent > 1) {
                loadText.setText("松开加载更多");
            }
        } else {
            loadText.setText("正在加载更多...");
        }
    }

    @Override
    public void onHorizontalDrag(float adfdf, int dfdf, int dfd) {

    }


    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public View getView() {
        return this;//真实的视图就是自己
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int extendHeight) {

    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        loadText.setText("正在加载更多...");
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        // The continuous spin replaces the drag-driven rotation while loading.
        loadText.setText("正在加载更多...");
        loadingView.startAnimation(rotateAnimation);
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // Guarded in case the spinner was not found in the layout; returning 0 asks the layout for
        // no extra delay before finishing.
        if (loadingView != null) {
            loadingView.clearAnimation();
        }
        return 0;
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Returns false before the views exist; otherwise it updates text and spinner only when
        // the flag actually changes, and returns true. Clearing the flag restores the pulling text
        // and shows the spinner again.
        if (loadText == null) {
            return false;
        }
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData;
            if (noMoreData) {//显示没有更多数据占位图
                loadText.setText("已经到底啦O(∩_∩)O！");
                loadingView.setVisibility(View.GONE);
            } else {//隐藏没有更多数据占位图
                loadText.setText("正在上拉…");
                loadingView.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }
}
