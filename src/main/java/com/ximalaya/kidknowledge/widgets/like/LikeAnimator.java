/*
 * Drives one bubble per animate call: the view is added to the parent, a fade-and-grow set and a
 * path animator run together, and a listener removes the view when both finish. The path is a
 * cubic Bezier from a point centred above the bottom edge to a randomly offset point at the top,
 * bent by two random control points. The first maxCount calls each build and store a new
 * evaluator; later calls reuse a stored one. setDrawableSize and setViewSize must come before
 * animate, since every point derives from those sizes.
 */
package com.ximalaya.kidknowledge.widgets.like;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

public class LikeAnimator extends FloatAnimator {

    //气泡资源的尺寸
    private int drawableWidth;
    private int drawableHeight;

    //该view尺寸
    private int viewWidth;
    private int viewHeight;

    /**
     * Counts every animate call and is never reset; up to maxCount it is also the key for that
     * call's evaluator, so stored keys run 1 to maxCount.
     */
    private int addedCount;
    private SparseArray<BezierEvaluator> evaluators = new SparseArray<>();
    private int fadeDuration;
    private int floatDuration;

    LikeAnimator(int fadeDuration, int floatDuration) {
        this.fadeDuration = fadeDuration;
        this.floatDuration = floatDuration;
    }

    void setDrawableSize(int width, int height) {
        this.drawableWidth = width;
        this.drawableHeight = height;
    }

    void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    @Override
    public void animate(View view, ViewGroup parent, RelativeLayout.LayoutParams layoutParams) {
        parent.addView(view, layoutParams);
        addedCount += 1;
        BezierEvaluator evaluator;
        if (addedCount > maxCount) {
            // nextInt() % maxCount ranges from -9 to 9; abs and plus one give a stored key 1 to
            // 10, for example -23 gives -3, abs 3, key 4.
            evaluator = evaluators.get(Math.abs(random.nextInt() % maxCount) + 1);
        } else {
            PointF pointF0 = createRandomPoint(1),
                    pointF1 = createRandomPoint(2);
            evaluator = createEvaluator(pointF0, pointF1);
            evaluators.put(addedCount, evaluator);
        }

        AnimatorSet alphaAnimator = createAlphaAnimator(view);
        ValueAnimator pathAnimator = createPathAnimator(evaluator, view);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaAnimator, pathAnimator);
        // Removal waits for the whole set, so the view stays until the longer of fade and float
        // has ended.
        animatorSet.addListener(new RemoveViewListener(view, parent));
        animatorSet.start();
    }


    private AnimatorSet createAlphaAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 0.2f, 1.0f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.2f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.2f, 1.0f);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.playTogether(alpha, scaleX, scaleY);
        //float(渐显)动画时长
        animatorSet.setDuration(fadeDuration);
        return animatorSet;
    }

    private ValueAnimator createPathAnimator(BezierEvaluator evaluator, View view) {
        // Start x centres the icon: viewWidth 300 and drawableWidth 60 give 120, and y puts its
        // top one icon height above the bottom. End x is that centre, integer-divided, shifted by
        // up to 99 pixels either way (21 to 219 here), at y 0.
        PointF startPoint = new PointF((viewWidth - drawableWidth) / 2.0f, viewHeight - drawableHeight);
        float deviation = (float) ((viewWidth - drawableWidth) / 2 + (random.nextBoolean() ? 1 : -1) * random.nextInt(100));
        PointF endPoint = new PointF(deviation, 0.0f);
        ValueAnimator animator = ValueAnimator.ofObject(evaluator, startPoint, endPoint);
        animator.addUpdateListener(new PositionUpdateListener(view));
        animator.setInterpolator(new LinearInterpolator());
        //float(上浮)动画时长
        animator.setDuration(floatDuration);
        return animator;
    }

    /**
     * Random.nextInt needs a positive bound, so the view must be more than 100 pixels wide and
     * tall. Dividing y by index lifts the second control point: viewHeight 600 gives y below 500
     * for index 1 but below 250 for index 2.
     */
    private PointF createRandomPoint(int index) {
        PointF point = new PointF();
        point.x = random.nextInt(viewWidth - 100);
        point.y = (float) random.nextInt(viewHeight - 100) / index;
        return point;
    }

    @SuppressWarnings("FieldCanBeLocal")
    private class PositionUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private View view;

        PositionUpdateListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            PointF pointF = (PointF) valueAnimator.getAnimatedValue();
            //气泡水平移动的距离
            view.setX(pointF.x);
            //气泡上升的距离
            view.setY(pointF.y);

            // Once the fade-in is done, fades from opaque to clear over the rest of the float duration.
            float elapsed = valueAnimator.getAnimatedFraction() * floatDuration;
            // Past the fade-in span this listener sets alpha, falling linearly to 0 at the end:
            // durations 1500 and 4500 at fraction 0.8 give elapsed 3600 and alpha (4500-3600)/3000
            // = 0.3.
            if (elapsed > fadeDuration) {
                view.setAlpha((floatDuration - elapsed) / (floatDuration - fadeDuration));
            }
        }
    }


    private class RemoveViewListener extends AnimatorListenerAdapter {
        private View view;
        private ViewGroup parent;

        RemoveViewListener(View view, ViewGroup parent) {
            this.view = view;
            this.parent = parent;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            parent.removeView(view);
        }
    }
}
