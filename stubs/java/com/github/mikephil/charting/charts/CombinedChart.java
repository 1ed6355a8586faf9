// Stand-in for MPAndroidChart v3.1 (com.github.mikephil.charting, not served): bars and lines in one chart, bars below.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CombinedData;

public class CombinedChart extends BarLineChartBase<CombinedData> {
    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected float barHalfWidth() {
        return mData.getBarData() == null ? 0f : mData.getBarData().getBarWidth() / 2f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        // Only bar and line data are drawn, whereas the library's CombinedChart also draws
        // scatter, candle and bubble data.
        drawBars(canvas, mData.getBarData());
        drawLines(canvas, mData.getLineData());
    }
}
