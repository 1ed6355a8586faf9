package com.ximalaya.kidknowledge.widgets.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.utils.ChartUtils;

@SuppressLint("ViewConstructor")
public class MyMarkerView extends MarkerView {

    private TextView labelView;
    private TextView subtitleView;

    /**
     * Reused and returned by every getOffsetForDrawingAtPoint call, so callers must not keep it between
     * calls.
     */
    private MPPointF offsetCache = new MPPointF();

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        labelView = (TextView) findViewById(R.id.tv_label);
        subtitleView = (TextView) findViewById(R.id.tv_subtitle);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // A CharSequence shows one line; a CombinedMarkerEntry shows both. Any other value leaves
        // both views as they were.
        if (e.getData() instanceof CharSequence) {
            labelView.setText((CharSequence) e.getData());
            subtitleView.setVisibility(View.GONE);
        } else if (e.getData() instanceof CombinedMarkerEntry) {
            CombinedMarkerEntry data = (CombinedMarkerEntry) e.getData();
            if (null == data) {
                return;
            }
            subtitleView.setVisibility(View.VISIBLE);
            labelView.setText(data.getValue1());
            subtitleView.setText(data.getValue2());
        }

        super.refreshContent(e, highlight);
    }

    /**
     * @param posX            The position on the x-axis in pixels where this marker-view should point to.
     * @param posY            The position on the y-axis in pixels where this marker-view should point to.
     * @return A save getOffset object that can be used to set the offset of the marker view relative
     * to the chart.
     */
    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {

        MPPointF offset = getOffset();
        offsetCache.x = offset.x;
        offsetCache.y = offset.y;

        Chart chart = getChartView();
        float width = getWidth();
        float height = getHeight();

        if (chart != null) {
            // Flips to the left when the marker would pass the right edge: chart 1000, posX 900,
            // width 200, x 24 gives 1124 > 1000, so x becomes -224.
            if (posX + width + offsetCache.x > chart.getWidth()) offsetCache.x = -width - offsetCache.x;
        }
        if (chart != null) {
            // Moves the marker above the point when it fits: posY 300, height 100, y 24 gives 176
            // > 0, so y becomes -124.
            if (posY - offsetCache.y - height > 0) offsetCache.y = -offsetCache.y - height;
        }

        return offsetCache;
    }

    /**
     * @return A save getOffset object that can be used to set the offset of the marker view relative
     * to the chart.
     */
    @Override
    public MPPointF getOffset() {
        // A new 8dp by 8dp object on each call; getOffsetForDrawingAtPoint copies it before changing
        // anything.
        return new MPPointF(ChartUtils.dp2px(8f), ChartUtils.dp2px(8f));
    }

}
