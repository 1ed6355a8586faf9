/*
 * A seek bar drawn and touched along its height. Measurement and size callbacks hand the
 * superclass swapped dimensions, and drawing rotates the canvas a quarter turn. Touches map the Y
 * coordinate to progress, from 0 at the top padding to max at the bottom. Inside a scrolling
 * container, a press waits until the finger moves vertically beyond the touch slop before
 * dragging. A started drag asks the parent to stop intercepting, and every progress change reruns
 * the size callback so the superclass recomputes the thumb for the vertical track.
 */
package com.ximalaya.kidknowledge.views.lrcview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatSeekBar;

//自定义垂直的seekbar，可以拖动
public class VerticalSeekBarReverse extends AppCompatSeekBar {
    /**
     * Package-private and 0 unless set elsewhere; added to progress only when the touch lies
     * between the paddings.
     */
    float progressBase;
    /**
     * When true, ACTION_DOWN only records the start Y and dragging begins on a large enough move.
     */
    private boolean inScrollingContainer = false;
    private float touchStartY;
    /**
     * Set only by the two- and three-argument constructors; with the one-argument one it stays 0,
     * so any vertical move starts a drag.
     */
    private int touchSlop;
    private boolean dragging;

    public VerticalSeekBarReverse(Context context) {
        super(context);
    }

    public VerticalSeekBarReverse(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }


    public VerticalSeekBarReverse(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean isInScrollingContainer() {
        return inScrollingContainer;
    }

    public void setInScrollingContainer(boolean inScrollingContainer) {
        this.inScrollingContainer = inScrollingContainer;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Hands the superclass swapped sizes so it lays out the track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as a horizontal bar with swapped specs, then swaps the result so the bar's
        // length becomes the view's height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());

    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // A quarter turn clockwise makes the bar's x axis run downward; the translate moves the
        // rotated drawing back into the view, so progress grows from top to bottom.
        canvas.rotate(90f);
        canvas.translate(0, -getWidth());
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isInScrollingContainer()) {
                    touchStartY = event.getY();
                } else {
                    setPressed(true);
                    invalidate();
                    onStartTrackingTouch();
                    setProgressByTouch(event);
                    attemptClaimDrag();
                    // Reruns the swapped size update so the thumb is placed for the progress just
                    // set.
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    setProgressByTouch(event);
                } else if (Math.abs(event.getY() - touchStartY) > touchSlop) {
                    setPressed(true);
                    invalidate();
                    onStartTrackingTouch();
                    setProgressByTouch(event);
                    attemptClaimDrag();
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    setProgressByTouch(event);
                    onStopTrackingTouch();
                    setPressed(false);
                } else {
                    // A tap without a drag still jumps to the touched position, wrapped in start
                    // and stop tracking so dragging ends false.
                    onStartTrackingTouch();
                    setProgressByTouch(event);
                    onStopTrackingTouch();
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    onStopTrackingTouch();
                    setPressed(false);
                }
                invalidate();
                break;
        }
        // Every event is consumed while enabled, so the gesture stays with this view.
        return true;
    }

    private void setProgressByTouch(MotionEvent event) {
        int height = getHeight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int availableHeight = height - paddingTop - paddingBottom;
        int y = (int) event.getY();
        float scale;
        float progress = 0;
        // Touches below the bottom padding give max and touches above the top padding give 0, both
        // without progressBase. Example: height 200 with paddings of 10 and y 100 gives scale
        // 90/180 = 0.5, so progress is progressBase + 0.5 × max.
        if (y > height - paddingBottom) {
            scale = 1f;
        } else if (y < paddingTop) {
            scale = 0f;
        } else {
            progress = progressBase;
            scale = (float) (y - paddingTop) / (float) availableHeight;
        }

        setProgress((int) (progress + scale * (float) getMax()));
    }

    void onStartTrackingTouch() {
        dragging = true;
    }

    void onStopTrackingTouch() {
        dragging = false;
    }

    public boolean isDragging() {
        return dragging;
    }

    private void attemptClaimDrag() {
        // Stops the parent, such as a scrolling container, from taking later move events of this
        // drag.
        ViewParent p = getParent();
        if (p != null) {
            p.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Keeps the thumb in step for programmatic changes as well as touches.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
