/*
 * Holds one course's row of download data plus values that exist only at runtime. The eleven
 * stored fields are public and also have getters and setters. tag has both a getter and a setter,
 * while flags, status and version have getters only, so outside this class they change only by
 * direct field writes. The eight-argument constructor gives the record downloadState 1. The
 * eleven-argument one builds on it and then overwrites that state with its own argument.
 */
package com.ximalaya.kidknowledge.storage.dao;

import java.util.List;

/**
 * Entity of table "COURSE_DOWNLOAD_RECORD" (CourseDownloadRecordDao): a course with downloads. tasks, tag,
 * flags, status and version are not stored: the download manager fills them (lessons, the bean the record
 * came from, audio and other lesson counts, byte total).
 */
public class CourseRecord {

    public long courseId;
    public String title;
    public String intro;
    public String cover;
    public long latestUpdateTime;
    public int updateCount;
    public int totalCount;
    public int bizType;
    /**
     * json is a plain String with no parsing here; reading it as structured data is the caller's
     * job.
     */
    public String json;
    public int downloadState;
    public long updateTime;

    /**
     * Neither constructor sets these five fields, so a new or loaded record has them null or zero
     * until the download manager fills them. tasks also has no getter or setter, and the transient
     * modifier keeps all five out of Java serialization.
     */
    public transient List<ContentItem> tasks;
    public transient Object tag;
    public transient int flags;
    public transient int status;
    public transient long version;

    public CourseRecord() {
    }

    /**
     * The record a download of the course's lessons makes (state 1: a course in my downloads, with the lessons
     * of it that are finished).
     */
    public CourseRecord(long courseId, String title, String intro, String cover, long latestUpdateTime,
                        int updateCount, int totalCount, int bizType) {
        // Here json stays null and updateTime stays 0. Only downloadState gets a value not taken
        // from an argument.
        this.downloadState = 1;
        this.courseId = courseId;
        this.title = title;
        this.intro = intro;
        this.cover = cover;
        this.latestUpdateTime = latestUpdateTime;
        this.updateCount = updateCount;
        this.totalCount = totalCount;
        this.bizType = bizType;
    }

    public CourseRecord(long courseId, String title, String intro, String cover, long latestUpdateTime,
                        int updateCount, int totalCount, int bizType, String json, int downloadState, long updateTime) {
        // Chaining sets downloadState to 1 first, then the downloadState argument replaces it, so
        // passing 0 stores 0, not 1.
        this(courseId, title, intro, cover, latestUpdateTime, updateCount, totalCount, bizType);
        this.json = json;
        this.downloadState = downloadState;
        this.updateTime = updateTime;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getLatestUpdateTime() {
        return latestUpdateTime;
    }

    public void setLatestUpdateTime(long latestUpdateTime) {
        this.latestUpdateTime = latestUpdateTime;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public int getFlags() {
        return flags;
    }

    public int getStatus() {
        return status;
    }

    public long getVersion() {
        return version;
    }
}
