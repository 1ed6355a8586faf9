/*
 * Line chart view that puts a LineChart2Renderer in P once the base a() has run, stops its parent
 * from intercepting mostly horizontal drags, and draws through its own fixed call sequence. onDraw
 * first looks up onDraw by reflection two classes above its runtime class, then paints step by
 * step, later steps covering earlier ones, with one middle block clipped to R.l().
 */
package com.ximalaya.kidknowledge.widgets.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.LineChart;

import java.lang.reflect.Method;

public class LineChart2 extends LineChart {

    /**
     * Where the current gesture's ACTION_DOWN landed, in view pixels; every ACTION_MOVE compares
     * against it.
     */
    float touchStartX = 0f;
    float touchStartY = 0f;

    public LineChart2(Context context) {
        super(context);
    }

    public LineChart2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void a() {
        super.a();

        // Order matters: assigning after super.a() means this renderer, built from this view with
        // S and R, replaces anything the base put in P.
        P = new LineChart2Renderer(this, S, R);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Both tests use the drag from the down point: down (0,0) to move (60,20) passes
                // since 60 > 20 and 60 > 50; a move to (60,80) fails because the vertical distance
                // is larger.
                if (Math.abs(event.getX() - touchStartX) > Math.abs(event.getY() - touchStartY) && Math.abs(event.getX() - touchStartX) > 50f) {
                    //斜着滑, 横向超过纵向距离，并且横向距离大于50
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            Class c = getClass().getSuperclass().getSuperclass();
            Method method = c.getMethod("onDraw", Canvas.class);
            method.setAccessible(true);
            // Exceptions from the lookup or the call are printed and swallowed, so drawing
            // continues.
            method.invoke(c, canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (D == null)
            return;

        // execute all drawing commands

        a(canvas);

        if (c_4)
            j();

        if (this.o.L())
            q.a(this.o.u, this.o.t, this.o.S());

        if (p.L())
            r.a(p.u, p.t, p.S());

        if (I.L())
            u.a(I.u, I.t, false);

        u.c(canvas);
        q.c(canvas);
        r.c(canvas);

        if (I.p())
            u.b(canvas);

        if (this.o.p())
            q.b(canvas);

        if (p.p())
            r.b(canvas);

        if (I.L() && I.o())
            u.d(canvas);

        if (this.o.L() && this.o.o())
            q.d(canvas);

        if (p.L() && p.o())
            r.d(canvas);

        // The saved state is restored by count below, so only the steps in between get the R.l()
        // clip.
        int clipRestoreCount = canvas.save();

        // make sure the data cannot be drawn outside the content-rect
        canvas.clipRect(R.l());

        P.a(canvas);

        // u.b, q.b and r.b each run once per frame: before the clip when their p() is true, inside
        // it otherwise. Likewise u.d, q.d and r.d run once when L() is true, before the clip if
        // o() is true and after P.c if not.
        if (!I.p())
            u.b(canvas);

        if (!this.o.p())
            q.b(canvas);

        if (!p.p())
            r.b(canvas);

        canvas.restoreToCount(clipRestoreCount);

        if (J()) {
            P.a(canvas, T);
        }

        P.c(canvas);

        if (I.L() && !I.o())
            u.d(canvas);

        if (this.o.L() && !this.o.o())
            q.d(canvas);

        if (p.L() && !p.o())
            r.d(canvas);

        u.a(canvas);
        q.a(canvas);
        r.a(canvas);

        if (y()) {
            int clipRestoreCount2 = canvas.save();
            canvas.clipRect(R.l());
            P.b(canvas);
            canvas.restoreToCount(clipRestoreCount2);
        } else {
            P.b(canvas);
        }

        O.a(canvas);

        b(canvas);
        c(canvas);
    }
}
