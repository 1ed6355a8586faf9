/*
 * Draws a static circular loading dial centred in the view: a full outer circle, a 30 degree wedge
 * from the top, then an inner circle filled with a colour taken from XML. The layering leaves a
 * ring 2 dp wide with a coloured arc segment. The fill colour is read in the constructor before
 * initPaints runs, which that method needs.
 */
package com.ximalaya.kidknowledge.widgets.swipetoloadlayout.header;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;

public class HeaderLoadingView extends View {
    
    private static final int RADIUS = 12;   //半径
    /**
     * Ring thickness in dp; the inner circle radius is RADIUS minus this, 12 − 2 = 10 dp.
     */
    private static final int BORDER_WIDTH = 2;
    
    /**
     * Inner fill colour from the first HeaderLoadingView styleable attribute, defaulting to white.
     */
    private int color;
    
    private Paint grayPaint;
    private Paint whitePaint;
    private Paint bluePaint;
    
    /**
     * Reused across draws through set, so no new RectF is created each frame.
     */
    private RectF arcRect = new RectF();
    
    public HeaderLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HeaderLoadingView);
        color = array.getColor(0, ContextCompat.getColor(context, android.R.color.white));
        // Recycling returns the TypedArray to its pool after color has been copied out of it.
        array.recycle();
    
        initPaints();
    }
    
    public HeaderLoadingView(Context context) {
        this(context, null);
    }
    
    public HeaderLoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    private void initPaints() {
        grayPaint = new Paint();
        grayPaint.setColor(getResources().getColor(R.color.color_C6C9CC));
        
        whitePaint = new Paint();
        whitePaint.setColor(color);
        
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
    
        int left = width / 2 - DensityUtils.dp2px(getContext(), RADIUS);
        int top = height / 2 - DensityUtils.dp2px(getContext(), RADIUS);
        int right = width / 2 + DensityUtils.dp2px(getContext(), RADIUS);
        int bottom = height / 2 + DensityUtils.dp2px(getContext(), RADIUS);
        
        arcRect.set(left, top, right, bottom);
        
        // A start of 270 is twelve o'clock in Android's clockwise angles, so the wedge spans 30
        // degrees just right of the top.
        canvas.drawArc(arcRect, 270, 30, true, bluePaint );
        
        canvas.drawCircle(width / 2, height / 2, DensityUtils.dp2px(getContext(), RADIUS - BORDER_WIDTH), whitePaint);
    }
}
