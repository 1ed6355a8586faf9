// Stand-in for MPAndroidChart v3.1 (com.github.mikephil.charting, not served): the chart view: data, no-data text, x axis, touch highlighting and the marker over the highlighted entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    protected T mData;
    protected final XAxis mXAxis = new XAxis();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF content = new RectF();
    /**
     * The description and legend are handed out for settings but never drawn, unlike the library,
     * which draws both by default.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private String noDataText = "No chart data available.";
    private int noDataTextColor = 0xFFF7BD33;
    private boolean touchEnabled = true;
    private MarkerView marker;
    private Highlight[] highlighted;
    private final float[] extraOffsets = new float[4];

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint.setTextSize(12f * getResources().getDisplayMetrics().density);
    }

    public void setData(T data) {
        mData = data;
        highlighted = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void clear() {
        setData(null);
    }

    public boolean isEmpty() {
        return mData == null || mData.getEntryCount() <= 0;
    }

    public void setNoDataText(String text) { noDataText = text; }
    public void setNoDataTextColor(int color) { noDataTextColor = color; }
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    public boolean isTouchEnabled() { return touchEnabled; }
    public XAxis getXAxis() { return mXAxis; }
    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public MarkerView getMarker() { return marker; }
    public void setMarker(MarkerView marker) { this.marker = marker; }
    public Highlight[] getHighlighted() { return highlighted; }

    /**
     * The offsets are stored and applied as raw pixels, whereas the library converts them from dp.
     */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    /**
     * No animation runs and both methods just redraw at once, whereas the library animates the
     * values over the given duration.
     */
    public void animateX(int durationMillis) { invalidate(); }
    public void animateY(int durationMillis) { invalidate(); }

    public void highlightValues(Highlight[] highs) {
        highlighted = highs == null || highs.length == 0 ? null : highs;
        invalidate();
    }

    public void highlightValue(Highlight high) {
        highlightValues(high == null ? null : new Highlight[]{high});
    }

    /** Pixel position of an entry of the given data set; the subclass knows its layout. */
    protected abstract float[] getPosition(Entry e, int dataSetIndex);

    protected abstract void drawChart(Canvas canvas);

    /** The entry nearest to a touch, or null. */
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            DataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            if (!set.isHighlightEnabled()) continue;
            for (Entry e : set.getEntries()) {
                float[] p = getPosition(e, i);
                float d = (p[0] - x) * (p[0] - x) + (p[1] - y) * (p[1] - y);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        return best;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || isEmpty()) {
            return super.onTouchEvent(event);
        }
        // A finger lift always highlights the nearest entry, while the library clears the
        // highlight when the entry that is already highlighted is tapped again.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            highlightValue(getHighlightByTouchPoint(event.getX(), event.getY()));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        content.set(getPaddingLeft() + extraOffsets[0], getPaddingTop() + extraOffsets[1],
                getWidth() - getPaddingRight() - extraOffsets[2], getHeight() - getPaddingBottom() - extraOffsets[3]);
        if (isEmpty()) {
            textPaint.setColor(noDataTextColor);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        drawChart(canvas);
        // Only the marker is drawn for a highlight, without the highlight lines or bar shading
        // that the library adds.
        if (marker != null && highlighted != null) {
            for (Highlight h : highlighted) {
                if (h.getDataSetIndex() >= mData.getDataSetCount()) continue;
                for (Entry e : mData.getDataSetByIndex(h.getDataSetIndex()).getEntries()) {
                    if (e.getX() == h.getX() && e.getY() == h.getY()) {
                        float[] p = getPosition(e, h.getDataSetIndex());
                        marker.refreshContent(e, h);
                        marker.draw(canvas, p[0], p[1]);
                        break;
                    }
                }
            }
        }
    }
}
