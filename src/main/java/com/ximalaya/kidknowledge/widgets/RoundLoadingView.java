/*
 * Loading ring drawn in onDraw and spun as a whole by a view animation. The ring is a grey 16dp
 * disc, a blue 30° pie slice on it from the top, and a white 14dp disc on top, which leaves a 2dp
 * band in which the blue segment shows. onVisibilityChanged starts the rotation when the view
 * becomes visible and clears it otherwise.
 */
package com.ximalaya.kidknowledge.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;

public class RoundLoadingView extends View {

    private final static int RING_RADIUS_DP = 16;
    private final static int RING_OFFSET_DP = 2;
    private Paint backgroundPaint;
    private Paint foregroundPaint;
    private Paint arcPaint;

    public RoundLoadingView(Context context) {
        super(context);
        initPaints();
    }

    public RoundLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RoundLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(getResources().getColor(R.color.color_C6C9CC));

        foregroundPaint = new Paint();
        foregroundPaint.setColor(getResources().getColor(R.color.color_FFFFFF));

        arcPaint = new Paint();
        arcPaint.setColor(getResources().getColor(R.color.color_4990E2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // Converted from dp on every draw; the centre uses integer division, so a 47px width puts
        // it at x 23.
        int ringRadius = DensityUtils.dp2px(getContext(), RING_RADIUS_DP);
        canvas.drawCircle(width / 2, height / 2, ringRadius, backgroundPaint);

        // The left and right edges come from the width, and the top and bottom edges from the
        // height, so the wedge is centred on the ring. For a 48px square at 1px per dp: 24
        // - 16 = 8 and 24 + 16 = 40, giving a rect of 8..40.
        int arcWidth = width / 2 - DensityUtils.dp2px(getContext(), RING_RADIUS_DP);
        int arcHeight = height / 2 - DensityUtils.dp2px(getContext(), RING_RADIUS_DP);
        RectF arcRectF = new RectF(arcWidth, arcHeight, width / 2 + ringRadius, height / 2 + ringRadius);
        // Angles run clockwise from three o'clock, so start 270 is twelve o'clock and the slice
        // covers twelve to one o'clock; useCenter true fills it as a wedge, whose inner part the
        // white disc then hides.
        canvas.drawArc(arcRectF, 270, 30, true, arcPaint);
        canvas.drawCircle(width / 2, height / 2, DensityUtils.dp2px(getContext(), 14), foregroundPaint);
    }

    private void startRotation() {
        // Loaded from the application context; clearAnimation cancels a rotation already running
        // before the new one is attached and started.
        Animation rotateAnimation = AnimationUtils.loadAnimation(MainApplication.getInstance().getApplicationContext(), R.anim.animation_rotate);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        clearAnimation();
        setAnimation(rotateAnimation);
        startAnimation(rotateAnimation);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Also called when an ancestor's visibility changes, with visibility being that ancestor's
        // new value, so hiding a parent stops the spin too.
        if (visibility == View.VISIBLE) {
            startRotation();
        } else {
            clearAnimation();
        }

    }
}
