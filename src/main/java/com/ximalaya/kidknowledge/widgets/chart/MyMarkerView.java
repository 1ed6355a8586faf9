package com.ximalaya.kidknowledge.widgets.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.e.d;
import com.github.mikephil.charting.l.g;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.utils.ChartUtils;

@SuppressLint("ViewConstructor")
public class MyMarkerView extends MarkerView {

    private TextView labelView;
    private TextView subtitleView;

    /**
     * Reused and returned by every a(float, float) call, so callers must not keep it between
     * calls.
     */
    private g offsetCache = new g();

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        labelView = (TextView) findViewById(R.id.tv_label);
        subtitleView = (TextView) findViewById(R.id.tv_subtitle);
    }

    @Override
    public void a(Entry e, d highlight) {
        // A CharSequence shows one line; a CombinedMarkerEntry shows both. Any other value leaves
        // both views as they were.
        if (e.k() instanceof CharSequence) {
            labelView.setText((CharSequence) e.k());
            subtitleView.setVisibility(View.GONE);
        } else if (e.k() instanceof CombinedMarkerEntry) {
            CombinedMarkerEntry data = (CombinedMarkerEntry) e.k();
            if (null == data) {
                return;
            }
            subtitleView.setVisibility(View.VISIBLE);
            labelView.setText(data.getValue1());
            subtitleView.setText(data.getValue2());
        }

        super.a(e, highlight);
    }

    /**
     * @param posX            The position on the x-axis in pixels where this marker-view should point to.
     * @param posY            The position on the y-axis in pixels where this marker-view should point to.
     * @return A save getOffset object that can be used to set the offset of the marker view relative
     * to the chart.
     */
    @Override
    public g a(float posX, float posY) {

        g offset = getOffset();
        offsetCache.a = offset.a;
        offsetCache.b = offset.b;

        Chart chart = getChartView();
        float width = getWidth();
        float height = getHeight();

        if (chart != null) {
            // Flips to the left when the marker would pass the right edge: chart 1000, posX 900,
            // width 200, a 24 gives 1124 > 1000, so a becomes -224.
            if (posX + width + offsetCache.a > chart.getWidth()) offsetCache.a = -width - offsetCache.a;
        }
        if (chart != null) {
            // Moves the marker above the point when it fits: posY 300, height 100, b 24 gives 176
            // > 0, so b becomes -124.
            if (posY - offsetCache.b - height > 0) offsetCache.b = -offsetCache.b - height;
        }

        return offsetCache;
    }

    /**
     * @return A save getOffset object that can be used to set the offset of the marker view relative
     * to the chart.
     */
    @Override
    public g getOffset() {
        // A new 8dp by 8dp object on each call; a(float, float) copies it before changing
        // anything.
        return new g(ChartUtils.dp2px(8f), ChartUtils.dp2px(8f));
    }

}
