package com.ximalaya.kidknowledge.storage.dao;

/**
 * Entity of table "LOCAL_STORAGE_RESOURCE" (LocalStorageResourceDao): the stored JSON of a downloaded
 * course or lesson. The column each field is stored in is named at the field.
 */
public class MessageRecord {

    private String senderName; // id
    private long sentAt; // realContentId
    private int kind; // mediaType
    private int status; // contentType
    private String title; // rawType
    private String url; // rawJson
    private int unreadCount; // from
    private transient Object payload;

    public MessageRecord() {
    }

    public MessageRecord(String senderName, long sentAt, int kind, int status, String title, String url, int unreadCount) {
        this.senderName = senderName;
        this.sentAt = sentAt;
        this.kind = kind;
        this.status = status;
        this.title = title;
        this.url = url;
        this.unreadCount = unreadCount;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public long getSentAt() {
        return sentAt;
    }

    public void setSentAt(long sentAt) {
        this.sentAt = sentAt;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * The content object (book, course or lesson) the record is saved for; not stored.
     */
    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }
}
