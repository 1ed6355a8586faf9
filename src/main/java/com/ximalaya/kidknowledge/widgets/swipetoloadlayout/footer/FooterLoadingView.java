/*
 * Custom view that draws a small static loading dial centred in its bounds: a full circle, a wedge
 * over its top, then a smaller circle over both. Each later shape hides the centre of the earlier
 * ones, so the drawing order matters. Together they leave a thin ring with a coloured arc. The
 * paints are built once at construction and reused on every draw.
 */
package com.ximalaya.kidknowledge.widgets.swipetoloadlayout.footer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;

public class FooterLoadingView extends View {
    
    /**
     * Outer circle radius in dp, converted to pixels by DensityUtils on each draw.
     */
    private static final int RADIUS = 7;   //半径
    
    private static final float ARC_SCALE = 1.2f;
    
    private Paint grayPaint;
    private Paint whitePaint;
    private Paint bluePaint;
    
    public FooterLoadingView(Context context) {
        super(context);
        initPaints();
    }
    
    public FooterLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }
    
    public FooterLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }
    
    /**
     * Called from every constructor, so all three paints exist before the first onDraw.
     */
    private void initPaints() {
        grayPaint = new Paint();
        grayPaint.setColor(getResources().getColor(R.color.color_C6C9CC));
        
        whitePaint = new Paint();
        whitePaint.setColor(getResources().getColor(R.color.color_FFFFFF));
        
        bluePaint = new Paint();
        bluePaint.setColor(getResources().getColor(R.color.color_4990E2));
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        int width = getWidth();
        int height = getHeight();
        
        int radius = DensityUtils.dp2px(getContext(),RADIUS);
        
        canvas.drawCircle(width / 2, height / 2, radius, grayPaint);
        
        int left = width / 2 - DensityUtils.dp2px(getContext(),RADIUS);
        int top = height / 2 - DensityUtils.dp2px(getContext(),RADIUS);
        int right = width / 2 + DensityUtils.dp2px(getContext(),RADIUS);
        int bottom = height / 2 + DensityUtils.dp2px(getContext(),RADIUS);
        
        RectF arcRect = new RectF(left,top,right,bottom);
        
        // Android angles run clockwise from three o'clock, so a start of 270 is twelve o'clock and
        // the 30 degree sweep covers a slice just right of the top. useCenter set to true makes it
        // a pie slice.
        canvas.drawArc(arcRect, 270, 30, true, bluePaint );
        
        // An inner circle of 5.8 dp over the 7 dp outer one leaves a ring 1.2 dp wide and hides
        // the wedge's point.
        canvas.drawCircle(width / 2, height / 2, DensityUtils.dp2px(getContext(), 5.8f), whitePaint);
    }
}
