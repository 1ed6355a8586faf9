// Stand-in for MPAndroidChart v3.1 (com.github.mikephil.charting, not served): line and bar data drawn in one chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class CombinedData extends ChartData<DataSet<? extends Entry>> {
    private LineData lineData;
    private BarData barData;

    public void setData(LineData data) {
        lineData = data;
        rebuild();
    }

    public void setData(BarData data) {
        barData = data;
        rebuild();
    }

    public LineData getLineData() {
        return lineData;
    }

    public BarData getBarData() {
        return barData;
    }

    private void rebuild() {
        List<DataSet<? extends Entry>> sets = new ArrayList<>();
        if (lineData != null) sets.addAll(lineData.getDataSets());
        if (barData != null) sets.addAll(barData.getDataSets());
        mDataSets = sets;
    }
}
