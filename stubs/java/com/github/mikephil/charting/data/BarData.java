// Stand-in for MPAndroidChart v3.1 (com.github.mikephil.charting, not served): the bar sets of a chart, with the bar width in x units.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {
    private float barWidth = 0.85f;

    public BarData() {
    }

    public BarData(BarDataSet... dataSets) {
        super(dataSets);
    }

    public BarData(List<? extends BarDataSet> dataSets) {
        super(dataSets);
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }
}
