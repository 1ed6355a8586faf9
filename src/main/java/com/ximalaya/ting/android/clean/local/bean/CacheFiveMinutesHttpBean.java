/*
 * Holds one row of the short-lived HTTP cache: a string key, a long time value, the raw response
 * bytes and an optional extra string, which CacheFiveMinutesHttpBeanDao maps to columns K, T, V
 * and P.
 */
package com.ximalaya.ting.android.clean.local.bean;

/**
 * 文件描述：有效期为5分钟的Http请求的实体类
 */
public class CacheFiveMinutesHttpBean {
    /**
     * Primary key of the row; it must be non-null before insert because column K is NOT NULL.
     */
    private String key;
    private long time;
    /**
     * Kept by reference: getData returns this same array, so changing it changes the entity.
     */
    private byte[] data;
    private String extra;

    public CacheFiveMinutesHttpBean(String key, long time, byte[] data, String extra) {
        this.key = key;
        this.time = time;
        this.data = data;
        this.extra = extra;
    }

    public CacheFiveMinutesHttpBean() {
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
