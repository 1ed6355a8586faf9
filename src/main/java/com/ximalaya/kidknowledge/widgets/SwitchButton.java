/*
 * A SwitchCompat whose checked-change callback names the SwitchButton itself, so one listener can
 * serve several switches and tell them apart.
 */
package com.ximalaya.kidknowledge.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * An on/off switch that tells its listener which switch changed and to what.
 */
public class SwitchButton extends SwitchCompat {

    public interface SwitchCheckedListener {
        void onCheckedChanged(SwitchButton sb, boolean checked);
    }

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Wraps the listener so it receives this SwitchButton rather than the CompoundButton; passing
     * null clears any listener set before.
     */
    public void setOnCheckedChangeListener(final SwitchCheckedListener listener) {
        if (listener == null) {
            super.setOnCheckedChangeListener(null);
            return;
        }
        super.setOnCheckedChangeListener((button, checked) -> listener.onCheckedChanged(SwitchButton.this, checked));
    }
}
