// Stand-in for MPAndroidChart v3.1 (com.github.mikephil.charting, not served): charts on x/y axes: left and right y axes, grid, axis labels, bars and lines drawn to scale.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private boolean clipValuesToContent;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean dragEnabled = true;
    private boolean pinchZoom;
    private boolean drawGridBackground;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public YAxis getAxis(YAxis.AxisDependency dependency) { return dependency == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight; }
    public void setClipValuesToContent(boolean enabled) { clipValuesToContent = enabled; }
    public boolean isClipValuesToContentEnabled() { return clipValuesToContent; }
    /**
     * The scale, drag and pinch flags are only stored, and double-tap zoom is ignored, because
     * this stub handles no drag or zoom gestures at all, while the library supports each of them.
     */
    public void setScaleEnabled(boolean enabled) { scaleXEnabled = enabled; scaleYEnabled = enabled; }
    public void setScaleXEnabled(boolean enabled) { scaleXEnabled = enabled; }
    public void setScaleYEnabled(boolean enabled) { scaleYEnabled = enabled; }
    public boolean isScaleYEnabled() { return scaleYEnabled; }
    public boolean isScaleXEnabled() { return scaleXEnabled; }
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public boolean isDragEnabled() { return dragEnabled; }
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { }
    /**
     * This flag is stored but never read, so no grid background is painted, unlike the library,
     * which fills the content area when it is on.
     */
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }

    protected float barHalfWidth() {
        return 0f;
    }

    protected float[] xRange() {
        return mXAxis.range(mData.getXMin() - barHalfWidth(), mData.getXMax() + barHalfWidth());
    }

    /**
     * The range here always reaches down to zero and gets 10% of headroom on top only, whereas the
     * library pads each end by the axis's space percentages.
     */
    protected float[] yRange(YAxis.AxisDependency dependency) {
        float min = 0f;
        float max = 0f;
        boolean any = false;
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getAxisDependency() != dependency || set.getEntryCount() == 0) continue;
            min = any ? Math.min(min, set.getYMin()) : Math.min(0f, set.getYMin());
            max = any ? Math.max(max, set.getYMax()) : set.getYMax();
            any = true;
        }
        if (!any) {
            return yRange(dependency == YAxis.AxisDependency.LEFT ? YAxis.AxisDependency.RIGHT : YAxis.AxisDependency.LEFT, true);
        }
        return getAxis(dependency).range(min, max + (max - min) * 0.1f);
    }

    private float[] yRange(YAxis.AxisDependency other, boolean fallback) {
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getAxisDependency() == other && set.getEntryCount() > 0) {
                return yRange(other);
            }
        }
        return new float[]{0f, 1f};
    }

    protected float pixelX(float x) {
        float[] r = xRange();
        return content.left + (x - r[0]) / (r[1] - r[0]) * content.width();
    }

    protected float pixelY(float y, YAxis.AxisDependency dependency) {
        float[] r = yRange(dependency);
        return content.bottom - (y - r[0]) / (r[1] - r[0]) * content.height();
    }

    @Override
    protected float[] getPosition(Entry e, int dataSetIndex) {
        YAxis.AxisDependency dependency = mData.getDataSetByIndex(dataSetIndex).getAxisDependency();
        return new float[]{pixelX(e.getX()), pixelY(e.getY(), dependency)};
    }

    @Override
    protected void drawChart(Canvas canvas) {
        float label = textPaint.getTextSize() * 1.5f;
        content.bottom -= mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled() ? label : 0f;
        drawAxes(canvas);
        int save = canvas.save();
        if (clipValuesToContent) {
            canvas.clipRect(content);
        }
        drawData(canvas);
        canvas.restoreToCount(save);
    }

    private void drawAxes(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        // Only one y axis is drawn, the left if enabled or else the right, with its labels inside
        // the content area, while the library draws each enabled axis and leaves room for its
        // labels.
        YAxis.AxisDependency side = mAxisLeft.isEnabled() ? YAxis.AxisDependency.LEFT : YAxis.AxisDependency.RIGHT;
        YAxis axis = getAxis(side);
        float[] yr = yRange(side);
        int count = Math.max(2, axis.getLabelCount());
        for (int i = 0; i < count; i++) {
            float value = yr[0] + (yr[1] - yr[0]) * i / (count - 1);
            float py = pixelY(value, side);
            // Only horizontal grid lines are drawn, so the vertical x axis grid lines that the
            // library draws by default never appear.
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(axis.getGridColor());
                canvas.drawLine(content.left, py, content.right, py, paint);
            }
            if (axis.isEnabled() && axis.isDrawLabelsEnabled()) {
                textPaint.setColor(axis.getTextColor());
                textPaint.setTextAlign(side == YAxis.AxisDependency.LEFT ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(axis.getFormattedLabel(value), side == YAxis.AxisDependency.LEFT ? content.left : content.right, py, textPaint);
            }
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            float[] xr = xRange();
            textPaint.setColor(mXAxis.getTextColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            float step = Math.max(mXAxis.getGranularity(), 1e-3f);
            for (float x = (float) Math.ceil(xr[0]); x <= xr[1]; x += step) {
                canvas.drawText(mXAxis.getFormattedLabel(x), pixelX(x), content.bottom + textPaint.getTextSize() * 1.2f, textPaint);
            }
        }
    }

    protected abstract void drawData(Canvas canvas);

    /**
     * Bars and lines here draw no value text beside their entries, which the library draws by
     * default.
     */
    protected void drawBars(Canvas canvas, BarData data) {
        if (data == null) return;
        paint.setStyle(Paint.Style.FILL);
        float half = data.getBarWidth() / 2f;
        for (BarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                paint.setColor(set.getColor(i));
                YAxis.AxisDependency d = set.getAxisDependency();
                canvas.drawRect(pixelX(e.getX() - half), pixelY(e.getY(), d), pixelX(e.getX() + half), pixelY(0f, d), paint);
            }
        }
    }

    protected void drawLines(Canvas canvas, LineData data) {
        if (data == null) return;
        for (LineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() == 0) continue;
            YAxis.AxisDependency d = set.getAxisDependency();
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0) path.moveTo(pixelX(e.getX()), pixelY(e.getY(), d));
                else path.lineTo(pixelX(e.getX()), pixelY(e.getY(), d));
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(path);
                fill.lineTo(pixelX(set.getEntryForIndex(set.getEntryCount() - 1).getX()), content.bottom);
                fill.lineTo(pixelX(set.getEntryForIndex(0).getX()), content.bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth());
            canvas.drawPath(path, paint);
            if (set.isDrawCirclesEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor());
                for (Entry e : set.getEntries()) {
                    canvas.drawCircle(pixelX(e.getX()), pixelY(e.getY(), d), set.getCircleRadius(), paint);
                }
            }
        }
    }
}
