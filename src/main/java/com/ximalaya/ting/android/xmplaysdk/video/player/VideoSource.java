/*
 * Describes one playable video: title, id, url, a playback position and a list of VideoInfo
 * segments. onPositionChanged and onSourceChanged both go through onStatsReport, which creates the
 * list on first use and appends a new VideoInfo on every call. Repeated reports add duplicates
 * rather than replacing entries.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.xmplaysdk.video.model.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoSource {
    @Nullable
    public List<VideoInfo> segments;
    private String title;
    public final String sourceId;
    public String url;
    //播放到的位置
    private long position;
    //当前正在播放的分片
    private VideoInfo currentSegment;

    public String getTitle() {
        return title;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public VideoInfo getCurrentSegment() {
        return currentSegment;
    }

    public void setCurrentSegment(VideoInfo currentSegment) {
        this.currentSegment = currentSegment;
    }

    public VideoSource(String title, String sourceId, String url) {
        this.title = title;
        this.sourceId = sourceId;
        this.url = url;
        // -1 marks that no position has been set yet.
        this.position = -1;
    }

    /**
     * Records only the size; the duration is 0 and the url is empty.
     */
    public void onPositionChanged(int width, int height) {
        onStatsReport(width, height, 0, "");
    }

    /**
     * Each call adds one entry, so the list grows by one per report.
     */
    public void onStatsReport(int width, int height, long duration, String currentPlayingUrl) {
        if (segments == null) {
            segments = new ArrayList<>();
        }
        VideoInfo info = new VideoInfo();
        info.width = width;
        info.height = height;
        info.duration = duration;
        info.url = currentPlayingUrl;
        segments.add(info);
    }

    /**
     * Records the url and duration with both sizes set to 0.
     */
    public void onSourceChanged(String url, long duration) {
        onStatsReport(0, 0, duration, url);
    }

    public boolean hasHttpUrl() {
        return !TextUtils.isEmpty(url) && url.contains("http://");
    }
}
