/*
 * Paints fixed-size divider strips between RecyclerView children and reserves the space they need.
 * getItemOffsets adds dividerSize pixels after every item: on the right edge when orientation is
 * 0, and on the bottom edge for any other value. onDraw fills that gap with dividerPaint for every
 * attached child except the last skipCount, and it paints a backgroundPaint area next to each
 * divider. The colors and size are resolved once in the constructor, and the two offsets affect
 * only the vertical case.
 */
package com.ximalaya.kidknowledge.widgets;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.recyclerview.widget.RecyclerView;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Equals the initial value of skipCount, so with the default the last attached child gets no
     * divider.
     */
    public static final int DEFAULT_SKIP_COUNT = 1;

    private final int dividerSize;
    private final int orientation;
    /**
     * Number of trailing attached children that get no divider. For example, with 5 children and a
     * skipCount of 1, dividers are drawn after children 0 through 3; a value at or above the child
     * count draws none.
     */
    private int skipCount = 1;

    private Paint backgroundPaint;
    private Paint dividerPaint; //分割线画笔
    /**
     * leftOffset and rightOffset are read only in the vertical branch of onDraw, where they pull
     * the divider in from the parent's padded left and right edges.
     */
    private int leftOffset;
    private int rightOffset;

    public void setRightOffset(int rightOffset) {
        this.rightOffset = rightOffset;
    }

    public void setLeftOffset(int leftOffset) {
        this.leftOffset = leftOffset;
    }

    public ListDividerDecoration(Resources resources, @ColorRes int backgroudColorResId, @ColorRes int dividerColorResId, @DimenRes int sizeResId, int orientation) {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(resources.getColor(backgroudColorResId));

        dividerPaint = new Paint();
        dividerPaint.setColor(resources.getColor(dividerColorResId));
        // The same pixel value is used for the reserved offset and the drawn thickness, so the
        // painted strip exactly fills the gap.
        dividerSize = resources.getDimensionPixelSize(sizeResId);
        this.orientation = orientation;
    }

    public ListDividerDecoration(Resources resources, @ColorRes int dividerColorResId, @DimenRes int sizeResId, int orientation) {
        // This variant uses white as the background color.
        this(resources, android.R.color.white, dividerColorResId, sizeResId, orientation);
    }

    public void setSkipCount(int skipCount){
        this.skipCount = skipCount;
    }

    // draws the background and the dividers between the children
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Horizontal case: each divider is a vertical strip that starts at the child's right edge
        // plus its right margin, is dividerSize wide, and spans the parent's padded height.
        if (orientation == 0) { // horizontal
            int left = parent.getPaddingTop();
            int right = parent.getHeight() - parent.getPaddingBottom();
            int childCount = parent.getChildCount();
            // getChildCount counts only the views currently attached, so skipCount applies to the
            // last visible children, not to the last adapter items.
            for (int i = 0; i < childCount - skipCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int top = child.getRight() + params.rightMargin;
                int bottom = top + dividerSize;
                // The background rectangle runs from the canvas origin to the divider's start and
                // is drawn first, so the divider paints over it.
                canvas.drawRect(0, 0, top, right, backgroundPaint);
                canvas.drawRect(top, left, bottom, right, dividerPaint);
            }

        } else {
            int left = parent.getPaddingLeft() + leftOffset;
            int right = parent.getWidth() - parent.getPaddingRight() - rightOffset;
            int childCount = parent.getChildCount();

            for (int i = 0; i < childCount - skipCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Vertical case: with a child bottom of 200, a margin of 0 and a dividerSize of 2,
                // the strip covers y 200 to 202, which is the 2 px gap that getItemOffsets
                // reserved below that child.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + dividerSize;
                // Fills the strip left of the inset divider, from the canvas top down to the
                // divider's bottom, with the background color. The divider is then drawn from left
                // to right.
                canvas.drawRect(0, 0, left, bottom, backgroundPaint);
                canvas.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    /**
     * Every item gets the extra space here, including the ones whose divider onDraw skips.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == 0) { // horizontal
            outRect.set(0, 0, dividerSize, 0);
        } else {
            outRect.set(0, 0, 0, dividerSize);
        }
    }

}
