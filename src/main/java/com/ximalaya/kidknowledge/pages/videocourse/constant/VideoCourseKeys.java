/*
 * Holds two string constants used as keys; the class has no behavior.
 */
package com.ximalaya.kidknowledge.pages.videocourse.constant;

public class VideoCourseKeys {
    public final static String DEFAULT_RESOLUTION_INDEX_KEY = "default_resolution_index";
    public final static String GUIDE_SHOWN_KEY = "has_guide_shown";
}
