/*
 * Wraps a view in a FrameLayout that logs a debug line each time it draws its children. The
 * private constructor leaves wrap as the only way to build one: it copies the source's layout
 * params, when present, to the container and adds the source so it fills the container.
 */
package com.ximalaya.ting.android.xmtrace.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.xmtrace.util.TraceLog;

/**
 * 将View包装在一个宽高占满的容器中，容器绘制完成时输出日志
 */
public class TopContainerView extends FrameLayout {
    public static final String TAG = "TopContainerView";
    private final int containerMode;

    public static View wrap(int mode, @NonNull View source) {
        ViewGroup topContainerView = new TopContainerView(source.getContext(), mode);
        if (source.getLayoutParams() != null)
            topContainerView.setLayoutParams(source.getLayoutParams());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // addView throws if source already has a parent, so the source has to be detached before
        // it is wrapped.
        topContainerView.addView(source, lp);
        return topContainerView;
    }

    private TopContainerView(@NonNull Context context, int mode) {
        super(context);
        this.containerMode = mode;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        TraceLog.debug(TAG, "绘制完成 -------");
    }
}
