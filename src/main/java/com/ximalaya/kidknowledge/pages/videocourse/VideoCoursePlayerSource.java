/*
 * Course-player VideoSource that also implements PlayStatsListener; its constructor hands title,
 * url and description straight to VideoSource.
 */
package com.ximalaya.kidknowledge.pages.videocourse;

import com.ximalaya.ting.android.xmplaysdk.video.player.VideoSource;

public class VideoCoursePlayerSource extends VideoSource implements PlayStatsListener {

    public VideoCoursePlayerSource(String title, String url, String description) {
        super(title, url, description);
    }
}
