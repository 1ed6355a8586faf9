// Stand-in for MPAndroidChart v3.1 (com.github.mikephil.charting, not served): a radar (spider web) chart: one spoke per entry index, labelled by the x axis formatter.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;

public class RadarChart extends Chart<RadarData> {
    private final YAxis mYAxis = new YAxis(YAxis.AxisDependency.LEFT);
    private int webColor = 0xFF7A7A7A;
    private float webLineWidth = 1f;
    private boolean drawWeb = true;

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getYAxis() { return mYAxis; }
    public void setWebColor(int color) { webColor = color; }
    /**
     * The inner web setters overwrite the same colour and width as the outer ones, while the
     * library keeps them apart for its inner rings.
     */
    public void setWebColorInner(int color) { webColor = color; }
    public void setWebLineWidth(float width) { webLineWidth = width; }
    public void setWebLineWidthInner(float width) { webLineWidth = width; }
    public void setDrawWeb(boolean enabled) { drawWeb = enabled; }
    /**
     * This setter is ignored because this chart never rotates, while the library lets the user
     * turn it by touch when rotation is enabled.
     */
    public void setRotationEnabled(boolean enabled) { }

    private int spokes() {
        int n = 0;
        for (RadarDataSet set : mData.getDataSets()) n = Math.max(n, set.getEntryCount());
        return n;
    }

    private float radius() {
        return Math.min(content.width(), content.height()) / 2f - textPaint.getTextSize() * 1.5f;
    }

    private float[] point(int index, float value) {
        float[] r = mYAxis.range(0f, mData.getYMax());
        float fraction = (value - r[0]) / (r[1] - r[0]);
        double angle = Math.toRadians(-90 + 360.0 * index / Math.max(1, spokes()));
        return new float[]{content.centerX() + (float) (Math.cos(angle) * radius() * fraction),
                content.centerY() + (float) (Math.sin(angle) * radius() * fraction)};
    }

    @Override
    protected float[] getPosition(Entry e, int dataSetIndex) {
        return point(mData.getDataSetByIndex(dataSetIndex).getEntries().indexOf(e), e.getY());
    }

    @Override
    protected void drawChart(Canvas canvas) {
        int n = spokes();
        float[] r = mYAxis.range(0f, mData.getYMax());
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(webColor);
        paint.setStrokeWidth(webLineWidth);
        textPaint.setColor(mXAxis.getTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Only the spokes are drawn here, without the inner web of concentric rings that the
        // library draws, one per y axis label.
        for (int i = 0; i < n; i++) {
            float[] tip = point(i, r[1]);
            if (drawWeb) canvas.drawLine(content.centerX(), content.centerY(), tip[0], tip[1], paint);
            float[] label = point(i, r[1] + (r[1] - r[0]) * 0.15f);
            canvas.drawText(mXAxis.getFormattedLabel(i), label[0], label[1], textPaint);
        }
        for (RadarDataSet set : mData.getDataSets()) {
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                float[] p = point(i, set.getEntryForIndex(i).getY());
                if (i == 0) path.moveTo(p[0], p[1]);
                else path.lineTo(p[0], p[1]);
            }
            path.close();
            if (set.isDrawFilledEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(path, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth());
            canvas.drawPath(path, paint);
        }
    }
}
