/*
 * Draws a thin horizontal line under each attached RecyclerView child except the last, using an
 * anti-aliased Paint in the given color. The line starts insetLeft pixels in from the child's left
 * edge and ends insetRight pixels before its right edge. It sits insetTop pixels below the child's
 * bottom.
 */
package com.ximalaya.kidknowledge.pages.course.category;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.RecyclerView;

public class CategoryDividerDecoration extends RecyclerView.ItemDecoration {
	Paint paint;
	int insetLeft;
	@ColorInt
	int color;
	int insetTop;
	int insetRight;
	int insetBottom;
	
	/**
	 * This form leaves insetRight and insetBottom at 0, so each line runs all the way to the
	 * child's right edge.
	 */
	public CategoryDividerDecoration(int insetLeft, int insetTop, @ColorInt int color) {
		this.insetLeft = insetLeft;
		this.color = color;
		this.insetTop = insetTop;
		this.initPaint();
	}
	
	public CategoryDividerDecoration(int insetLeft, int insetRight, int insetTop, int insetBottom, @ColorInt int color) {
		this.insetLeft = insetLeft;
		this.insetRight = insetRight;
		this.insetTop = insetTop;
		this.insetBottom = insetBottom;
		this.color = color;
		this.initPaint();
	}
	
	private void initPaint() {
		// Flag 1 is Paint.ANTI_ALIAS_FLAG; the color must be set here because the constructors
		// assign color before calling this.
		this.paint = new Paint(1);
		this.paint.setColor(this.color);
	}
	
	@Override
	public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		super.onDraw(c, parent, state);
		// Only children attached to the parent are visited, so lines follow scrolled rows; with
		// zero or one child nothing is drawn.
		int count = parent.getChildCount();
		// no divider below the last child
		for (int i = 0; i < count - 1; i++) {
			View view = parent.getChildAt(i);
			// Both y values use insetTop; for example, a child bottom at 200 with insetTop 16
			// gives a line at y 216.
			c.drawLine(view.getLeft() + this.insetLeft, view.getBottom() + this.insetTop, view.getRight() - this.insetRight, view.getBottom() + this.insetTop, this.paint);
		}
		
	}
}
