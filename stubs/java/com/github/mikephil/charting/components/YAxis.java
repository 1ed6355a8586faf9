// Stand-in for MPAndroidChart v3.1 (com.github.mikephil.charting, not served): a y axis, left or right.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency {LEFT, RIGHT}

    private final AxisDependency dependency;

    public YAxis() {
        this(AxisDependency.LEFT);
    }

    public YAxis(AxisDependency dependency) {
        this.dependency = dependency;
    }

    public AxisDependency getAxisDependency() {
        return dependency;
    }
}
