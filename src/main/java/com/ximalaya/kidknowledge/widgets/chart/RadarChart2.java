/*
 * RadarChart whose a() override calls the base a() first and then replaces P with a
 * RadarChart2Renderer built from this, S and R; it adds no touch or drawing code.
 */
package com.ximalaya.kidknowledge.widgets.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.RadarChart;

public class RadarChart2 extends RadarChart {

    public RadarChart2(Context context) {
        super(context);
    }

    public RadarChart2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadarChart2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void a() {
        super.a();

        P = new RadarChart2Renderer(this, S, R);
    }
}
