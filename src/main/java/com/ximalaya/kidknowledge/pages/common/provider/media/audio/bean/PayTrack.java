/*
 * Holds the playback details of one paid track as parsed from JSON, together with string codes for
 * audio formats and bitrates. Gson fills the private fields directly by reflection, so the getters
 * and setters are only for app code. @Keep stops code shrinking from renaming or removing the
 * class, so field names still match the JSON keys. Every field without @SerializedName is read
 * from a key with exactly its own name under Gson's default naming.
 */
package com.ximalaya.kidknowledge.pages.common.provider.media.audio.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 付费声音的详情。
 *
 */
@Keep
public class PayTrack {

    /**
     * 返回状态
     */
    private int ret;
    /**
     * 提示信息
     */
    private String msg;

    /**
     * 当前声音id
     */
    private int trackId;
    /**
     * 用户id
     */
    private int uid;
    /**
     * 专辑
     */
    private int albumId;
    /**
     * 声音名字
     */
    private String title;
    private String domain;
    /**
     * This is a separate value from sampleDuration below. Only sampleDuration also accepts a
     * snake_case key.
     */
    private int sampleLength;
    /**
     * 试听的时间
     */
    @SerializedName(value = "sampleDuration", alternate = "sample_duration")
    private int sampleDuration;

    /**
     * 是否已授权
     */
    private boolean isAuthorized;
    private String apiVersion;
    private int seed;
    /**
     * 资源id
     */
    private String fileId;
    private String buyKey;
    private int duration;
    private String ep;
    /**
     * 当前最大的码率
     */
    private int highestQualityLevel;
    /**
     * 当前下载的码率
     */
    private int downloadQualityLevel;
    /**
     * 声音响度
     */
    private double volumeGain;
    /**
     * Kept apart from duration. Both are plain ints filled as-is from the JSON.
     */
    private int totalLength;
    /**
     * 当前声音存储格式
     */
    private String fileFormat;

    /**
     * 32kb/s mp3
     */
    public static final String MP3_32 = "mp332";
    /**
     * 24kb/s m4a
     */
    public static final String M4A_24 = "m4a24";
    /**
     * 64kb/s m4a
     */
    public static final String M4A_64 = "m4a64";
    /**
     * 64kb/s mp3
     */
    public static final String MP3_64 = "mp364";
    /**
     * 128kb/s m4a
     */
    public static final String M4A_128 = "m4a128";

    /**
     * ret and msg are stored as received; nothing in this class interprets either one.
     */
    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getTrackId() {
        return trackId;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(int totalLength) {
        this.totalLength = totalLength;
    }

    public int getSampleDuration() {
        return sampleDuration;
    }

    public void setSampleDuration(int sampleDuration) {
        this.sampleDuration = sampleDuration;
    }

    public int getSampleLength() {
        return sampleLength;
    }

    public void setSampleLength(int sampleLength) {
        this.sampleLength = sampleLength;
    }

    /**
     * The doubled prefix in the accessor name does not affect parsing, because Gson binds the
     * field itself to the key "isAuthorized".
     */
    public boolean isIsAuthorized() {
        return isAuthorized;
    }

    public void setIsAuthorized(boolean isAuthorized) {
        this.isAuthorized = isAuthorized;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public int getSeed() {
        return seed;
    }

    public void setSeed(int seed) {
        this.seed = seed;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getBuyKey() {
        return buyKey;
    }

    public void setBuyKey(String buyKey) {
        this.buyKey = buyKey;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getEp() {
        return ep;
    }

    public void setEp(String ep) {
        this.ep = ep;
    }

    /**
     * Stored as a plain int. Nothing here relates it to the format string constants.
     */
    public int getHighestQualityLevel() {
        return highestQualityLevel;
    }

    public void setHighestQualityLevel(int highestQualityLevel) {
        this.highestQualityLevel = highestQualityLevel;
    }

    public int getDownloadQualityLevel() {
        return downloadQualityLevel;
    }

    public void setDownloadQualityLevel(int downloadQualityLevel) {
        this.downloadQualityLevel = downloadQualityLevel;
    }

    public double getVolumeGain() {
        return volumeGain;
    }

    public void setVolumeGain(double volumeGain) {
        this.volumeGain = volumeGain;
    }

    public String getFileFormat() {
        return fileFormat;
    }

    /**
     * Any string is stored as given. The format constants above are not checked here.
     */
    public void setFileFormat(String fileFormat) {
        this.fileFormat = fileFormat;
    }
}
