/*
 * WebView that reports scroll and over-scroll changes to one optional listener, removes itself
 * from its parent when destroyed, and lets the parent intercept touches again when a gesture ends.
 * The listener hears each change before the WebView's own handling runs.
 */
package com.ximalaya.ting.android.hybridview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

public class ScrollWebView extends WebView {

    public interface OnScrollListener {
        void onScrollChanged2(int l, int t, int oldl, int oldt);
        void onOverScrolled2(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
    }

    /**
     * There is only one listener; setting another replaces it, and null turns reporting off.
     */
    private OnScrollListener scrollListener;

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }


    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (scrollListener != null) {
            scrollListener.onOverScrolled2(scrollX, scrollY, clampedX, clampedY);
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (scrollListener != null) {
            scrollListener.onScrollChanged2(l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {

        return super.requestChildRectangleOnScreen(child, rect, immediate);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public void destroy() {
        // The view leaves its parent before it is destroyed, so a destroyed WebView is not left in
        // the layout; the cast needs the parent to be a ViewGroup.
        final ViewParent parent = this.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(this);
        }
        super.destroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // ACTION_UP: let the parent intercept touches again
        if (action == MotionEvent.ACTION_UP) {
            // WebView is a ViewGroup, so this call clears its own flag and passes the request up
            // the parent chain, which undoes any earlier disallow request made during the gesture.
            requestDisallowInterceptTouchEvent(false);
        }
        return super.onTouchEvent(event);
    }
}
