/*
 * Draws a circular progress ring, meaning a thin full-circle track with a thicker arc on top that
 * starts at twelve o'clock and sweeps clockwise in proportion to progress over maxProgress. Both
 * colours are read from resources once, in the constructor. The setters only store a value and ask
 * for a redraw, and onDraw rebuilds both arcs from the current fields each time. setProgress must
 * be called on the UI thread, while setProgressNotInUiThread can be called from any thread.
 */
package com.ximalaya.kidknowledge.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.utils.DpConverter;

public class CircleProgressView extends View {
    private final Context context;
    private int maxProgress = 100;
    private int progress = 0;

    /**
     * Shared bounds rectangle, set again for each arc on every draw so that no RectF is allocated
     * inside onDraw.
     */
    private final RectF arcBounds;
    private final Paint paint;

    private final int progressColor;
    private final int trackColor;

    private final float trackWidth = DpConverter.INSTANCE.dpToPxFloat(1);
    private final float progressWidth = DpConverter.INSTANCE.dpToPxFloat(2);

    private static final int trackColorRes = R.color.color_7fffffff;
    private static final int progressColorRes = R.color.color_FFFFFF;

    public CircleProgressView(Context context) {
        super(context);
        this.context = context;
        arcBounds = new RectF();
        paint = new Paint();
        progressColor = context.getResources().getColor(progressColorRes);
        trackColor = context.getResources().getColor(trackColorRes);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        arcBounds = new RectF();
        paint = new Paint();

        progressColor = context.getResources().getColor(progressColorRes);
        trackColor = context.getResources().getColor(trackColorRes); }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        arcBounds = new RectF();
        paint = new Paint();

        progressColor = context.getResources().getColor(progressColorRes);
        trackColor = context.getResources().getColor(trackColorRes); }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * postInvalidate queues the redraw on the UI thread, so this setter can be called from a
     * worker thread, unlike setProgress.
     */
    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int mWidth = getWidth();
        int mHeight = getHeight();
        // The ring is kept circular by using the shorter side for both dimensions. It stays
        // anchored at the top-left, so a 200x100 view draws a 100x100 ring on the left.
        if (mWidth != mHeight) {
            int min = Math.min(mWidth, mHeight);
            mWidth = min;
            mHeight = min;
        }

        paint.setAntiAlias(true);

        paint.setColor(trackColor);
        paint.setStrokeWidth(trackWidth);
        canvas.drawColor(Color.TRANSPARENT);


        paint.setStyle(Paint.Style.STROKE);
        // The track bounds are inset by the full track width on each side.
        arcBounds.left = trackWidth;
        arcBounds.top = trackWidth;
        arcBounds.right = mWidth - trackWidth;
        arcBounds.bottom = mHeight - trackWidth;
        canvas.drawArc(arcBounds, -90, 360, false, paint);


        // The progress bounds are inset by half the stroke, because a stroke is centred on its
        // path, so the 2dp line stays inside the view.
        arcBounds.left = progressWidth/2;
        arcBounds.top = progressWidth/2;
        arcBounds.right = mWidth - progressWidth/2;
        arcBounds.bottom = mHeight - progressWidth/2;
        paint.setColor(progressColor);
        paint.setStrokeWidth(progressWidth);

        // For example, progress 50 of 100 gives 0.5, so the sweep is 180 degrees.
        float progressRadio = (float) (progress)/(float) (maxProgress);
        // Ratios just short of full are snapped to a closed circle. For example, 99/100 = 0.99
        // becomes 1 and the sweep is 360 degrees.
        if(progressRadio>0.98) {
            progressRadio = 1;
        }
        canvas.drawArc(arcBounds, -90,360*progressRadio, false, paint);
    }
}
