/*
 * Holds one row of the persistent HTTP cache with the same four fields as the five-minute bean;
 * nothing here limits the entry's age, and CachePersistentHttpBeanDao stores it in columns K, T, V
 * and P.
 */
package com.ximalaya.ting.android.clean.local.bean;

/**
 * 文件描述：有效期为永久的Http请求的实体类
 * 不限时间
 */
public class CachePersistentHttpBean {
    /**
     * Primary key of the row; it must be set before insert because column K is NOT NULL.
     */
    private String key;
    private long time;
    /**
     * Stored and returned by reference, so the caller and the entity share one array.
     */
    private byte[] data;
    private String extra;

    public CachePersistentHttpBean(String key, long time, byte[] data, String extra) {
        this.key = key;
        this.time = time;
        this.data = data;
        this.extra = extra;
    }

    public CachePersistentHttpBean() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
