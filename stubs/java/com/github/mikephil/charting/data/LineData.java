// Stand-in for MPAndroidChart v3.1 (com.github.mikephil.charting, not served): the line sets of a line chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData extends ChartData<LineDataSet> {
    public LineData() {
    }

    public LineData(LineDataSet... dataSets) {
        super(dataSets);
    }

    public LineData(List<? extends LineDataSet> dataSets) {
        super(dataSets);
    }
}
