/*
 * XmVideoView passes each player resolution change here, with id and state unchanged.
 */
package com.ximalaya.kidknowledge.pages.video;

public interface ResolutionChangeListener {
    void notifyResolution(int resolutionId, int state);
}
