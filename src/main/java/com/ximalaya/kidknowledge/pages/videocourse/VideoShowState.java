/*
 * The three display modes of the video; only LandscapeFull counts as full screen.
 */
package com.ximalaya.kidknowledge.pages.videocourse;

import androidx.annotation.Keep;

@Keep
public enum VideoShowState {
    Standard, PortraitFull, LandscapeFull;
}
