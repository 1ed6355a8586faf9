/*
 * Holds one downloadable item's row: ids, media and content types, local path, descriptive text,
 * sizes and state numbers, plus a payload that is not one of the columns. Each getter returns its
 * field and each setter replaces it without checks. Code that works with columns must use the
 * column named at each field, not the field's own name. For instance, the progress column is read
 * through getSpeed, and the int from getProgress is kept in generateId.
 */
package com.ximalaya.kidknowledge.storage.dao;

/**
 * Entity of table "COMMON_DOWN_LOAD_RECORD" (CommonDownLoadRecordDao): one downloaded or downloading
 * item. The column each field is stored in is named at the field.
 */
public class ContentItem {

    private String key; // id
    private long realContentId; // realContentId
    private long groupContentId; // groupContentId
    private int progress; // generateId
    private int mediaType; // mediaType
    private int contentType; // contentType
    private int priority; // downloadProgress
    private String localPath; // filePath
    private String cover; // cover
    private String author; // author
    private String lecturer; // lecturer
    private String intro; // intro
    private int duration; // duration
    private String title; // title
    private int status; // status
    /**
     * totalSize is an int, so its range ends at 2,147,483,647.
     */
    private int totalSize; // totalSize
    private String downloadUrl; // downloadUrl
    private int maxPlayLoc; // maxPlayLoc
    /**
     * speed is the only double field and carries the progress column's value, while progress and
     * priority are ints.
     */
    private double speed; // progress
    private boolean antiCheat; // antiCheat
    private int index; // rank
    private String label; // label
    private String token; // token
    /**
     * payload has no column and is not a constructor parameter, so rows built by the full
     * constructor start with it null. The transient modifier also leaves it out of Java
     * serialization.
     */
    private transient Object payload;

    public ContentItem() {
    }

    /**
     * Takes the 23 stored values in field order, payload excepted. The parameter names are the
     * field names, not the column names. A call written from the column list therefore puts values
     * in the wrong slots where the two differ; for example, the progress column's value belongs in
     * speed, the 19th argument.
     */
    public ContentItem(String key, long realContentId, long groupContentId, int progress, int mediaType, int contentType, int priority, String localPath, String cover, String author, String lecturer, String intro, int duration, String title, int status, int totalSize, String downloadUrl, int maxPlayLoc, double speed, boolean antiCheat, int index, String label, String token) {
        this.key = key;
        this.realContentId = realContentId;
        this.groupContentId = groupContentId;
        this.progress = progress;
        this.mediaType = mediaType;
        this.contentType = contentType;
        this.priority = priority;
        this.localPath = localPath;
        this.cover = cover;
        this.author = author;
        this.lecturer = lecturer;
        this.intro = intro;
        this.duration = duration;
        this.title = title;
        this.status = status;
        this.totalSize = totalSize;
        this.downloadUrl = downloadUrl;
        this.maxPlayLoc = maxPlayLoc;
        this.speed = speed;
        this.antiCheat = antiCheat;
        this.index = index;
        this.label = label;
        this.token = token;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getRealContentId() {
        return realContentId;
    }

    public void setRealContentId(long realContentId) {
        this.realContentId = realContentId;
    }

    public long getGroupContentId() {
        return groupContentId;
    }

    public void setGroupContentId(long groupContentId) {
        this.groupContentId = groupContentId;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Writes the int kept in generateId. The value of the downloadProgress column is set through
     * setPriority instead.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getLecturer() {
        return lecturer;
    }

    public void setLecturer(String lecturer) {
        this.lecturer = lecturer;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getMaxPlayLoc() {
        return maxPlayLoc;
    }

    public void setMaxPlayLoc(int maxPlayLoc) {
        this.maxPlayLoc = maxPlayLoc;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public boolean isAntiCheat() {
        return antiCheat;
    }

    public void setAntiCheat(boolean antiCheat) {
        this.antiCheat = antiCheat;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns whatever object was last set, with no type, so callers cast it themselves. It is
     * null until setPayload is called.
     */
    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }
}
