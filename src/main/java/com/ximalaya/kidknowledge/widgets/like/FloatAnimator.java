package com.ximalaya.kidknowledge.widgets.like;

import android.animation.TypeEvaluator;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * <p/>
 * Responsable for showing a view with a hearth icon and animate it accordingly to a path.
 * The path is a bezier curve evaluator with 4 control points where the 1st and
 * last, are initial and ending point respectively, and two randomly calculated
 * points called control points.
 * <p/>
 * To animate the view also there's an horizontal deviation
 */
public abstract class FloatAnimator {

    /**
     * Number of distinct Bezier paths created and cached before later bubbles reuse one of them.
     */
    final int maxCount = 10;
    /**
     * Package-visible so KsgLikeView can draw its bubble index from the same generator.
     */
    Random random;

    FloatAnimator() {
        random = new Random();
    }


    /**
     * p1 and p2 are the two inner control points. The start and end points come from the
     * ValueAnimator on each frame.
     */
    BezierEvaluator createEvaluator(PointF p1, PointF p2) {
        return new BezierEvaluator(p1, p2);
    }

    public abstract void animate(View view, ViewGroup parent, RelativeLayout.LayoutParams layoutParams);

    /**
     * 贝塞尔曲线
     */
    protected class BezierEvaluator implements TypeEvaluator {
        private PointF point1;
        private PointF point2;

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolate(fraction, (PointF) startValue, (PointF) endValue);
        }

        private BezierEvaluator(PointF p1, PointF p2) {
            this.point1 = p1;
            this.point2 = p2;
        }

        /**
         * This function calculates the path of the bezier curve. The code is a transformation
         * to java of the original bezier function below:
         * <p/>
         * <code> float pt (float p0, float p1, float p2, float p3, float t) {
         * return pow(1 - t, 3) * p0 + 3 * t * pow(1 - t, 2) * p1 + 3 * (1 - t) * pow(t, 2) * p2 + pow(t, 3) * p3;
         * }
         * }</code>
         * <p/>
         * To customize a path you must modify the control points.
         */
        public PointF interpolate(float t, PointF p0, PointF p3) {

            // Cubic Bezier weights are t0^3, 3*t0^2*t, 3*t0*t^2 and t^3. At t = 0.5 they are
            // 0.125, 0.375, 0.375 and 0.125. t = 0 returns p0 and t = 1 returns p3.
            float t0 = 1 - t;
            // A new PointF is returned on every frame, so callers may keep it.
            PointF pnt = new PointF();

            float p1x = point1.x;
            float p1y = point1.y;
            float p2x = point2.x;
            float p2y = point2.y;

            float p0x = p0.x;
            float p0y = p0.y;

            float p3x = p3.x;
            float p3y = p3.y;

            float x = (float) Math.pow(t0, 3) * p0x + (float) Math.pow(t0, 2) * 3 * t * p1x + (float) Math.pow(t, 2) * (3 * t0) * p2x + (float) Math.pow(t, 3) * p3x;
            float y = (float) Math.pow(t0, 3) * p0y + (float) Math.pow(t0, 2) * 3 * t * p1y + 3 * t0 * t * t * p2y + (float) Math.pow(t, 3) * p3y;
            pnt.x = x;
            pnt.y = y;

            return pnt;
        }
    }
}
