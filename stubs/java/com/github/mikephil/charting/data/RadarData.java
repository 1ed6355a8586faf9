// Stand-in for MPAndroidChart v3.1 (com.github.mikephil.charting, not served): the polygons of a radar chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class RadarData extends ChartData<RadarDataSet> {
    public RadarData() {
    }

    public RadarData(RadarDataSet... dataSets) {
        super(dataSets);
    }

    public RadarData(List<? extends RadarDataSet> dataSets) {
        super(dataSets);
    }
}
