/*
 * Draws a static circular indicator centred in the view: a filled 22dp disc, then a 30-degree pie
 * wedge in another paint, then a 20dp disc on top, leaving a 2dp ring with one highlighted
 * segment. Every constructor calls initPaints, so the paints exist before onDraw runs. The draw
 * order matters, because the last disc is what hides the inner part of the wedge.
 */
package com.ximalaya.kidknowledge.widgets.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;

public class LoadingView extends View {
    private Paint trackPaint;
    private Paint circlePaint;
    private Paint arcPaint;
    /**
     * Outer radius in dp, converted to pixels on each draw; at density 2 it is 44px.
     */
    private final static int RADIUS_DP = 22;
    /**
     * Ring thickness in dp, subtracted before conversion, so the inner disc is dp2px(20), which is
     * 40px at density 2 and leaves a 4px ring.
     */
    private final static int STROKE_WIDTH  = 2;

    public LoadingView(Context context) {
        super(context);
        initPaints();
    }


    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }
    private void initPaints(){
        trackPaint = new Paint();
        trackPaint.setColor(this.getResources().getColor(R.color.color_C6C9CC));
        circlePaint = new Paint();
        circlePaint.setColor(this.getResources().getColor(R.color.color_FF111111));
        arcPaint = new Paint();
        arcPaint.setColor(this.getResources().getColor(R.color.color_4990E2));
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();
        //draw bg
        int radius = DensityUtils.dp2px(this.getContext(), RADIUS_DP);
        canvas.drawCircle(width/2,height/2, radius, trackPaint);
        //draw arc
        RectF rectF = new RectF(width/2 - DensityUtils.dp2px(this.getContext(), RADIUS_DP), height/2 - DensityUtils.dp2px(this.getContext(), RADIUS_DP), width/2 + DensityUtils.dp2px(this.getContext(), RADIUS_DP), height/2 + DensityUtils.dp2px(this.getContext(), RADIUS_DP));
        // Android angles start at three o'clock, so 270 is the top and the wedge sweeps clockwise
        // to 300; true joins the arc to the centre, making a pie slice.
        canvas.drawArc(rectF,270, 30, true, arcPaint);
        //draw circle
        canvas.drawCircle(width/2, height/2, DensityUtils.dp2px(this.getContext(), RADIUS_DP - STROKE_WIDTH), circlePaint);

    }
}
