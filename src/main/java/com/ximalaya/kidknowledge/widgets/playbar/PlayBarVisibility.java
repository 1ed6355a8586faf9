/*
 * Contract for switching a play bar's global visibility on or off.
 */
package com.ximalaya.kidknowledge.widgets.playbar;

public interface PlayBarVisibility {

    void setGlobalShow(boolean show);
}
