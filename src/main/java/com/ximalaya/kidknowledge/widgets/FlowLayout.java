/*
 * Places children in rows by width and wraps to a new row when the next child would overflow. It
 * can stop after a set number of rows. onMeasure builds the FlowLine list: each row's views, width
 * and tallest height. onLayout reads that list, so it must follow a measure pass. Row height is
 * the tallest child, margins included; children sit at the row's top with no spacing beyond their
 * margins.
 */
package com.ximalaya.kidknowledge.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays children out left to right, wrapping to a new line when a child does not fit. With
 * setLine(n) only the first n lines are shown; children past them are not laid out (and are left
 * out of getLines()).
 */
public class FlowLayout extends ViewGroup {

    private int maxLines = Integer.MAX_VALUE;
    private final List<FlowLine> lines = new ArrayList<>();

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLine(int maxLines) {
        // Zero or a negative count removes the limit; requestLayout makes the next measure rebuild
        // the lines.
        this.maxLines = maxLines <= 0 ? Integer.MAX_VALUE : maxLines;
        requestLayout();
    }

    public List<FlowLine> getLines() {
        // The live list: it is cleared and rebuilt by every measure pass.
        return lines;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An unspecified width counts as unlimited, so all children fit on one line.
        int available = (widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize)
                - getPaddingLeft() - getPaddingRight();
        lines.clear();
        FlowLine line = null;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the full parent width, as the used width passed in is
            // 0.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A child starts a new line when it would overflow a non-empty line; a child wider
            // than the space still gets a line of its own. Example: 300 px and children of 120
            // each give lines of 240 and 120.
            if (line == null || (line.width + childWidth > available && !line.views.isEmpty())) {
                // At the line limit the loop stops, so the remaining children are neither measured
                // nor recorded in a line.
                if (lines.size() >= maxLines) {
                    break;
                }
                line = new FlowLine();
                lines.add(line);
            }
            line.views.add(child);
            line.width += childWidth;
            line.height = Math.max(line.height, childHeight);
            usedWidth = Math.max(usedWidth, line.width);
        }
        int height = getPaddingTop() + getPaddingBottom();
        for (FlowLine l : lines) {
            height += l.height;
        }
        // Only an exact spec keeps the given width; otherwise the widest line plus padding, which
        // resolveSize then caps at an at-most limit.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : usedWidth + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is first given an empty frame, so children left out of the lines (gone
            // or past maxLines) show nothing.
            getChildAt(i).layout(0, 0, 0, 0);
        }
        int top = getPaddingTop();
        for (FlowLine line : lines) {
            int left = getPaddingLeft();
            for (View child : line.views) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int childLeft = left + lp.leftMargin;
                int childTop = top + lp.topMargin;
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                // The next child starts after this one's right margin.
                left = childLeft + child.getMeasuredWidth() + lp.rightMargin;
            }
            top += line.height;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // onMeasure and onLayout cast child params to MarginLayoutParams, so other kinds are
        // replaced through generateLayoutParams.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * One laid-out line: its views, total width and height.
     */
    public static class FlowLine {
        /**
         * Filled by onMeasure of the enclosing layout; the getters only read them.
         */
        final List<View> views = new ArrayList<>();
        int width;
        int height;

        public List<View> getViews() {
            return views;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
