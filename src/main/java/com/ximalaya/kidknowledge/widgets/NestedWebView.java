/*
 * WebView that takes part in AndroidX nested scrolling as a child. Each NestedScrollingChild
 * method is passed to a NestedScrollingChildHelper. onTouchEvent splits each vertical drag between
 * the nested parent and the page. It copies each event and shifts the copy by nestedOffsetY, the
 * distance the view has moved in its window during the gesture, so the WebView sees stable
 * coordinates while a parent moves it. lastMotionY and nestedOffsetY carry state from event to
 * event within a single gesture.
 */
package com.ximalaya.kidknowledge.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

/**
 * 支持嵌套滑动的WebView
 */

public class NestedWebView extends WebView implements NestedScrollingChild {

    /**
     * Output array filled by the helper with how far this view moved in its window during a
     * dispatch. Index 1 is the vertical offset.
     */
    private final int[] scrollOffset = new int[2];
    /**
     * Output array filled by the parent during pre-scroll with the distance it consumed. Index 1
     * is vertical.
     */
    private final int[] scrollConsumed = new int[2];
    private int lastMotionY;
    private int nestedOffsetY;
    private NestedScrollingChildHelper scrollHelper;

    public NestedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        scrollHelper = new NestedScrollingChildHelper(this);
        // Nested scrolling is enabled by default. The helper must already exist because the
        // override passes the call to it.
        setNestedScrollingEnabled(true);
    }

    public NestedWebView(Context context) {
        this(context, null);
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        // The platform WebView style attribute is passed so that default theming still applies.
        this(context, attrs, android.R.attr.webViewStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;

        // A copy is shifted, so the caller's event is never changed.
        MotionEvent trackedEvent = MotionEvent.obtain(event);
        final int action = MotionEventCompat.getActionMasked(trackedEvent);

        if (action == MotionEvent.ACTION_DOWN) {
            // Each new gesture starts with no accumulated window offset.
            nestedOffsetY = 0;
        }

        // The raw y is read before the shift, so lastMotionY tracks finger movement in the view's
        // own coordinates.
        final int y = (int) trackedEvent.getY();
        trackedEvent.offsetLocation(0, nestedOffsetY);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                result = super.onTouchEvent(trackedEvent);

                lastMotionY = y;
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive deltaY means the finger moved up, which means scrolling content down.
                // For example, last 500 and now 480 gives 20.
                int deltaY = lastMotionY - y;
                lastMotionY = y;

                // The parent gets the first chance to consume the drag. For example, if it
                // consumes 15 of 20, 5 remain for the page, and the view's move in its window is
                // subtracted from lastMotionY and the copy's position.
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1];
                    lastMotionY = y - scrollOffset[1];
                    trackedEvent.offsetLocation(0, -scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }

                result = super.onTouchEvent(trackedEvent);

                // Afterwards the remaining deltaY is reported as unconsumed. If the parent moved
                // this view, the offset is added to the running total and to the last y.
                if (dispatchNestedScroll(0, scrollOffset[1], 0, deltaY, scrollOffset)) {
                    trackedEvent.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                    lastMotionY -= scrollOffset[1];
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                result = super.onTouchEvent(trackedEvent);
                // Ends the nested scroll for an UP or CANCEL gesture.
                stopNestedScroll();
                break;
        }

        return result;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        scrollHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return scrollHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return scrollHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        scrollHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return scrollHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return scrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return scrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return scrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return scrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
