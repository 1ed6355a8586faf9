package com.ximalaya.kidknowledge.widgets;

/**
 * A switch slid on or off; its listener hears which way.
 */
public class SlideSwitch {

    public interface SlideSwitchListener {
        void onSwitchOn();

        void onSwitchOff();
    }
}
