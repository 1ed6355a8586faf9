/*
 * Holds one item's position record (item id, position, record time, corp id and course id) in
 * private fields that default to zero. Unlike the sibling beans it has no value-taking
 * constructor, so callers fill it through the setter of each field; the item id's accessors are
 * spelled getItemID and setItemID.
 */
package com.ximalaya.kidknowledge.service.record.bean;

public class SyncToServerItemBean {
    private long itemId;

    private int location;

    private long recordTime;

    private long corpId;

    private long courseId;

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public long getCorpId() {
        return corpId;
    }

    public void setCorpId(long corpId) {
        this.corpId = corpId;
    }

    public long getItemID() {
        return itemId;
    }

    public void setItemID(long itemID) {
        this.itemId = itemID;
    }
}
