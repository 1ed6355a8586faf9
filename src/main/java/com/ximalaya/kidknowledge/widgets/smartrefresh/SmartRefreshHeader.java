/*
 * Pull-to-refresh header for a SmartRefreshLayout. It inflates a layout holding a loading view and
 * rotates that view in step with the finger while dragging. Once refreshing starts, the view spins
 * continuously until onFinish clears the animation. It shows no text, and the state, release,
 * horizontal-drag and color callbacks are empty.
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

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.header.HeaderLoadingView;

public class SmartRefreshHeader extends FrameLayout implements RefreshHeader {

    HeaderLoadingView loadingView;

    Animation rotateAnimation;

    /**
     * The four-argument FrameLayout constructor exists only from API 21.
     */
    @TargetApi(21)
    public SmartRefreshHeader(@NonNull Context context, AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public SmartRefreshHeader(Context context) {
        this(context, null);
    }

    public SmartRefreshHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public SmartRefreshHeader(Context context, AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * Same setup as the footer: a linear interpolator keeps the spin speed constant, and the
     * inflated layout becomes the only child, with this view set to fill its parent.
     */
    private void initView(Context context) {
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        View view = View.inflate(context, R.layout.smart_refresh_header, null);
        loadingView = view.findViewById(R.id.header_loading_view);
        addView(view);
    }

    @Override
    @NonNull
    public SpinnerStyle getSpinnerStyle() {
        // Translate style makes the header move together with the list content.
        return SpinnerStyle.Translate;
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

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        // Rotation follows the finger only while dragging, at 4 degrees per pixel, so offset 45
        // gives 180 degrees; during the rebound the last angle stays.
        if (isDragging) {
            loadingView.setRotation(offset * 4);
        }
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        // Continuous spin for the whole refresh, replacing the drag-driven angle.
        loadingView.startAnimation(rotateAnimation);
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // Guarded in case the view was not found; returning 0 asks the layout for no extra delay
        // before finishing.
        if (loadingView != null) {
            loadingView.clearAnimation();
        }
        return 0;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int height) {

    }
}
