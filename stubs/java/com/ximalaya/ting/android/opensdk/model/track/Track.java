// Stand-in for the player SDK's Track (outside code, not served), with the course/book fields the app reads and writes.
package com.ximalaya.ting.android.opensdk.model.track;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;

public class Track extends PlayableModel {
    private String trackTitle;
    private String trackTags;
    private int duration;
    private String playUrl;
    private String playUrl24M4a;
    private String playUrl64M4a;
    private String downloadedSaveFilePath;
    private String coverUrlSmall;
    private String coverUrlMiddle;
    private String coverUrlLarge;
    private SubordinatedAlbum album;
    private boolean paid;
    private int rank;
    private long courseId;
    private String courseName;
    private String courseDescribe;
    private int authCode;
    private int courseAuthCode;
    private String authMsg;
    private int fiveLession;
    private boolean hasSample;
    private boolean hasCopyRight = true;
    private boolean hasPlayPermission = true;
    private int permissionStatus;
    private boolean updateStatus;
    private int playSource;
    private int trackStatus;
    private String author;
    private String lecturer;
    private long speakerId;
    private String speakerName;
    private long updatedAt;

    public Track() { setKind("track"); }

    public String getTrackTitle() { return trackTitle; }
    public void setTrackTitle(String trackTitle) { this.trackTitle = trackTitle; }
    public String getTrackTags() { return trackTags; }
    public void setTrackTags(String trackTags) { this.trackTags = trackTags; }
    /** Seconds. */
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public String getPlayUrl() { return playUrl; }
    public void setPlayUrl(String playUrl) { this.playUrl = playUrl; }
    public String getPlayUrl24M4a() { return playUrl24M4a; }
    public void setPlayUrl24M4a(String playUrl24M4a) { this.playUrl24M4a = playUrl24M4a; }
    public String getPlayUrl64M4a() { return playUrl64M4a; }
    public void setPlayUrl64M4a(String playUrl64M4a) { this.playUrl64M4a = playUrl64M4a; }
    public String getDownloadedSaveFilePath() { return downloadedSaveFilePath; }
    public void setDownloadedSaveFilePath(String path) { this.downloadedSaveFilePath = path; }
    public String getCoverUrlSmall() { return coverUrlSmall; }
    public void setCoverUrlSmall(String coverUrlSmall) { this.coverUrlSmall = coverUrlSmall; }
    public String getCoverUrlMiddle() { return coverUrlMiddle; }
    public void setCoverUrlMiddle(String coverUrlMiddle) { this.coverUrlMiddle = coverUrlMiddle; }
    public String getCoverUrlLarge() { return coverUrlLarge; }
    public void setCoverUrlLarge(String coverUrlLarge) { this.coverUrlLarge = coverUrlLarge; }
    public SubordinatedAlbum getAlbum() { return album; }
    public void setAlbum(SubordinatedAlbum album) { this.album = album; }
    public boolean isPaid() { return paid; }
    public void setPaid(boolean paid) { this.paid = paid; }
    public int getRank() { return rank; }
    public void setRank(int rank) { this.rank = rank; }
    public long getCourseId() { return courseId; }
    public void setCourseId(long courseId) { this.courseId = courseId; }
    public String getCourseName() { return courseName; }
    public void setCourseName(String courseName) { this.courseName = courseName; }
    public String getCourseDescribe() { return courseDescribe; }
    public void setCourseDescribe(String courseDescribe) { this.courseDescribe = courseDescribe; }
    public int getAuthCode() { return authCode; }
    public void setAuthCode(int authCode) { this.authCode = authCode; }
    public int getCourseAuthCode() { return courseAuthCode; }
    public void setCourseAuthCode(int courseAuthCode) { this.courseAuthCode = courseAuthCode; }
    public String getAuthMsg() { return authMsg; }
    public void setAuthMsg(String authMsg) { this.authMsg = authMsg; }
    public int isFiveLession() { return fiveLession; }
    public void setFiveLession(int fiveLession) { this.fiveLession = fiveLession; }
    public void setFiveLession(boolean fiveLession) { this.fiveLession = fiveLession ? 1 : 0; }
    public boolean isHasSample() { return hasSample; }
    public void setHasSample(boolean hasSample) { this.hasSample = hasSample; }
    public boolean isHasCopyRight() { return hasCopyRight; }
    public void setHasCopyRight(boolean hasCopyRight) { this.hasCopyRight = hasCopyRight; }
    public boolean isHasPlayPermission() { return hasPlayPermission; }
    /** The permission flag with the server's auth code, read back by getPermissionStatus. */
    public void setHasPlayPermission(boolean hasPlayPermission, int permissionStatus) {
        this.hasPlayPermission = hasPlayPermission;
        this.permissionStatus = permissionStatus;
    }
    public int getPermissionStatus() { return permissionStatus; }
    public boolean isUpdateStatus() { return updateStatus; }
    public void setUpdateStatus(boolean updateStatus) { this.updateStatus = updateStatus; }
    public int getPlaySource() { return playSource; }
    public void setPlaySource(int playSource) { this.playSource = playSource; }
    public int getTrackStatus() { return trackStatus; }
    public void setTrackStatus(int trackStatus) { this.trackStatus = trackStatus; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getLecturer() { return lecturer; }
    public void setLecturer(String lecturer) { this.lecturer = lecturer; }
    public long getSpeakerId() { return speakerId; }
    public void setSpeakerId(long speakerId) { this.speakerId = speakerId; }
    public String getSpeakerName() { return speakerName; }
    public void setSpeakerName(String speakerName) { this.speakerName = speakerName; }
    public long getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(long updatedAt) { this.updatedAt = updatedAt; }

    /** The address the player opens: a downloaded file first, then the given URL, then the m4a URLs. */
    public String getPlayPath() {
        if (downloadedSaveFilePath != null && !downloadedSaveFilePath.isEmpty()) return downloadedSaveFilePath;
        if (playUrl != null && !playUrl.isEmpty()) return playUrl;
        if (playUrl64M4a != null && !playUrl64M4a.isEmpty()) return playUrl64M4a;
        return playUrl24M4a;
    }
}
