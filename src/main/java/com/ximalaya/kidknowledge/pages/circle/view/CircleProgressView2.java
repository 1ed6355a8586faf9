/*
 * Draws a circular progress ring: a full gray circle as the track, then a blue arc running
 * clockwise from 12 o'clock whose sweep is progress divided by maxProgress. Each setter stores its
 * value and asks for a redraw, and onDraw reads both fields on the next frame. One Paint and one
 * RectF are shared across draws and reconfigured in place each time. Progress values are stored as
 * given, with no clamping.
 */
package com.ximalaya.kidknowledge.pages.circle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;

public class CircleProgressView2 extends View {

    private final Context context;
    private int maxProgress = 100;
    private int progress = 0;
    /**
     * Widths are converted from dp to pixels once, when the view is built, and are later used to
     * inset the arc rectangle by half a stroke.
     */
    private final float backgroundStrokeWidth = DensityUtils.dp2px(getContext(), 2);
    private final float progressStrokeWidth = DensityUtils.dp2px(getContext(), 2);
    private static final int grayColorRes = R.color.color_bdc3cb;
    private static final int blueColorRes = R.color.color_0192ff;
    /**
     * Both colors are resolved from the resource ids in each constructor, so onDraw never looks
     * them up.
     */
    private final int progressColor;
    private final int backgroundColor;
    /**
     * Reused on every frame, so drawing allocates nothing.
     */
    private final RectF arcRect;
    private final Paint paint;

    public CircleProgressView2(Context context) {
        super(context);
        this.context = context;
        arcRect = new RectF();
        paint = new Paint();

        progressColor = this.context.getResources().getColor(blueColorRes);
        backgroundColor = this.context.getResources().getColor(grayColorRes);
    }

    public CircleProgressView2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        arcRect = new RectF();
        paint = new Paint();

        progressColor = this.context.getResources().getColor(blueColorRes);
        backgroundColor = this.context.getResources().getColor(grayColorRes);
    }

    public CircleProgressView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        arcRect = new RectF();
        paint = new Paint();

        progressColor = this.context.getResources().getColor(blueColorRes);
        backgroundColor = this.context.getResources().getColor(grayColorRes);
    }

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
     * postInvalidate queues the redraw on the UI thread's message loop, so this can be called from
     * a worker thread, unlike invalidate in setProgress.
     */
    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        this.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // A non-square view draws in a square the size of its shorter side, anchored at the
        // top-left. A 200x100 view gives a 100x100 ring at the left edge, not centred.
        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
        }

        /**
         * 背景颜色
         * */
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(backgroundStrokeWidth);
        canvas.drawColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.STROKE);

        // 整个背景色预留一个strokeWidth 的位置
        arcRect.left = backgroundStrokeWidth / 2;
        arcRect.top = backgroundStrokeWidth / 2;
        arcRect.right = width - backgroundStrokeWidth / 2;
        arcRect.bottom = height - backgroundStrokeWidth / 2;
        // 画背景 -90度为钟表12点开始画，360度画一圈，false 为不包含圆心画弧度
        canvas.drawArc(arcRect, -90, 360, false, paint);

        /**
         * 进度颜色
         * */
        //进度同样需要预留空间
        arcRect.left = progressStrokeWidth / 2;
        arcRect.top = progressStrokeWidth / 2;
        arcRect.right = width - progressStrokeWidth / 2;
        arcRect.bottom = height - progressStrokeWidth / 2;
        //画成功进度
        paint.setColor(progressColor);
        paint.setStrokeWidth(progressStrokeWidth);
        // The float cast avoids integer division. For 45 of 100 this gives 0.45, which is a 162
        // degree sweep.
        float progress = ((float) this.progress / maxProgress);
        // 进度超过0.98时直接画满一圈
        progress = progress > 0.98 ? 1 : progress;
        canvas.drawArc(arcRect, -90, progress * 360, false, paint);
    }
}
