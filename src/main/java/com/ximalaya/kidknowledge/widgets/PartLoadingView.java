/*
 * Draws a fixed loading badge centred in the view. A grey disc is drawn first, then a blue
 * 30-degree pie wedge starting at the top, then a smaller white disc on top. Only a 2dp ring
 * remains visible, with a short blue segment on it. Sizes are in dp and converted to pixels, and
 * the paints are created once in the constructors.
 */
package com.ximalaya.kidknowledge.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;

public class PartLoadingView extends View {

    private static final int RING_RADIUS_DP = 16;
    private static final int RING_STROKE_DP = 2;
    private Paint innerPaint;
    private Paint backgroundPaint;
    private Paint arcPaint;
    private RectF arcBounds = new RectF();
    private int outerRadius;
    private int innerRadius;

    public PartLoadingView(Context context) {
        super(context);
        // Outer and inner radii are 16dp and 14dp, so the visible ring is 2dp thick.
        outerRadius = DensityUtils.dpToPx(getContext(), 16);
        innerRadius = DensityUtils.dpToPx(getContext(), 14);
        initPaints();
    }

    public PartLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        outerRadius = DensityUtils.dpToPx(getContext(), 16);
        innerRadius = DensityUtils.dpToPx(getContext(), 14);
        initPaints();
    }

    public PartLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        outerRadius = DensityUtils.dpToPx(getContext(), 16);
        innerRadius = DensityUtils.dpToPx(getContext(), 14);
        initPaints();
    }


    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(getResources().getColor(R.color.color_C6C9CC));

        innerPaint = new Paint();
        innerPaint.setColor(getResources().getColor(R.color.color_FFFFFF));

        arcPaint = new Paint();
        arcPaint.setColor(getResources().getColor(R.color.color_4990E2));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        int centerX = width / 2;
        int centerY = height / 2;

        canvas.drawCircle(centerX, centerY, outerRadius, backgroundPaint);

        // Computed again on every draw, and equal to the outer radius, so the wedge fills the grey
        // disc out to its edge.
        int radius = DensityUtils.dpToPx(getContext(), RING_RADIUS_DP);

        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // The wedge runs clockwise from 270 to 300 degrees, starting at twelve o'clock. useCenter
        // set to true draws it as a pie slice back to the centre.
        canvas.drawArc(arcBounds, 270, 30, true, arcPaint);

        // The white disc is drawn last so that it hides everything inside 14dp, including the
        // wedge's inner part.
        canvas.drawCircle(centerX, centerY, innerRadius, innerPaint);
    }
}
