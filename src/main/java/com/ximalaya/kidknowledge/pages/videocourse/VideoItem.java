/*
 * Play list row model: a required lesson plus an optional video source and download record, which
 * stay null until assigned.
 */
package com.ximalaya.kidknowledge.pages.videocourse;

import androidx.annotation.NonNull;

import com.ximalaya.kidknowledge.bean.lessson.LessonBean;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;
import com.ximalaya.ting.android.xmplaysdk.video.player.VideoSource;

/**
 * 视频列表视图实体
 */
public class VideoItem {
    @NonNull public LessonBean lesson;
    public VideoSource videoSource;
    public ContentItem download;

    public VideoItem(@NonNull LessonBean lesson) {
        this.lesson = lesson;
    }
}
