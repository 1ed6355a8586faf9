// Stand-in for MPAndroidChart v3.1 (com.github.mikephil.charting, not served): the chart's description (only switched on or off here; the stand-in draws none).
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
