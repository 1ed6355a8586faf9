/*
 * CardView whose four corners get separate radii read from layout attributes. The built-in uniform
 * radius is set to 0, and onDraw instead clips the canvas to a rounded-rect path over the drawing
 * rect before the card draws itself.
 */
package com.ximalaya.kidknowledge.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import com.ximalaya.kidknowledge.R;

/**
 * 可分别设置四个角半径的CardView，在onDraw中按圆角路径裁剪
 */
public class RadiusCardView extends CardView {
    private float radiusTopRight;
    private float radiusTopLeft;
    private float radiusBottomLeft;
    private float radiusBottomRight;

    public RadiusCardView(Context context) {
        this(context, null);
    }


    public RadiusCardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.materialCardViewStyle);
    }

    public RadiusCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setRadius(0);

        // Corners are read by raw index into R.styleable.RadiusCardView, so these indices must
        // match that array's attribute order; a missing attribute defaults to 0, a square corner.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RadiusCardView);
        radiusTopLeft = typedArray.getDimension(2, 0);
        radiusTopRight = typedArray.getDimension(3, 0);
        radiusBottomRight = typedArray.getDimension(1, 0);
        radiusBottomLeft = typedArray.getDimension(0, 0);
        typedArray.recycle();

        setBackground(new ColorDrawable());

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Path.addRoundRect takes an x and a y radius per corner, clockwise from top-left, hence
        // each value appears twice.
        float[] radius = new float[]{radiusTopLeft, radiusTopLeft,
                radiusTopRight, radiusTopRight,
                radiusBottomRight, radiusBottomRight,
                radiusBottomLeft, radiusBottomLeft,};
        Path path = new Path();
        RectF rectF = getRectF();
        path.addRoundRect(rectF, radius, Path.Direction.CW);
        canvas.clipPath(path, Region.Op.INTERSECT);
        super.onDraw(canvas);
    }

    /**
     * 获取content 的区域，以rectf 的形式返回
     */
    private RectF getRectF() {
        Rect mContentRect = new Rect();
        // getDrawingRect gives the view's full size offset by its current scroll position.
        getDrawingRect(mContentRect);
        return new RectF(mContentRect);
    }
}
