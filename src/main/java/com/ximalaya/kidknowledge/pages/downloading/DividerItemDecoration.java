/*
 * Reserves half a dp below each RecyclerView child and paints that gap with the color resource,
 * giving thin row dividers. getItemOffsets makes the space and onDraw fills it, so both rely on
 * the same dividerHeight.
 */
package com.ximalaya.kidknowledge.pages.downloading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private int dividerHeight;
    private Paint paint = new Paint();

    public DividerItemDecoration(Context context) {
        paint.setColor(context.getResources().getColor(R.color.color_EDEDED));
        dividerHeight = DensityUtils.dp2px(context, 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every child gets the gap, the last one too. onDraw leaves the last gap unpainted, so it
        // shows as blank space.
        outRect.bottom = dividerHeight;
    }

    // Draws a divider below every child except the last one.
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        // The loop runs over attached child views, not adapter items, so the last view on screen
        // is skipped even when more items follow. With zero children the bound is -1 and nothing
        // is drawn.
        for (int i = 0; i < childCount - 1; i++) {
            View view = parent.getChildAt(i);
            float top = view.getBottom();
            float bottom = view.getBottom() + dividerHeight;
            c.drawRect(left, top, right, bottom, paint);
        }
    }
}
