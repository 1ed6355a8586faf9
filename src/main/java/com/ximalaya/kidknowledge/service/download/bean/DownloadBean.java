/*
 * A greenDAO entity describing one download record: user, enterprise, resource and content ids,
 * content and media types, and download time. resourceId doubles as the key of a to-one
 * ContentItem, which is loaded lazily through the DaoSession and cached until the key changes.
 * delete, refresh, update and relation loading need __setDaoSession to have attached a session
 * first; otherwise they throw DaoException.
 */
package com.ximalaya.kidknowledge.service.download.bean;

import com.ximalaya.kidknowledge.storage.dao.ContentItem;
import com.ximalaya.kidknowledge.storage.databases.DaoSession;
import com.ximalaya.kidknowledge.storage.databases.DownloadBeanDao;

import org.greenrobot.greendao.DaoException;

public class DownloadBean {
    public String id;
    public long userId;
    public long enterpriseId;
    /**
     * Also the key of the linked ContentItem; setCommonDownLoadRecord overwrites it.
     */
    public String resourceId;
    public long realContentId;
    public int contentType;
    public int mediaType;
    public long downloadTime;

    /**
     * Cached related record, valid only while commonDownLoadRecord__resolvedKey is the same
     * instance as resourceId.
     */
    private ContentItem commonDownLoadRecord;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DownloadBeanDao myDao;

    /** Used to resolve relations */
    private transient String commonDownLoadRecord__resolvedKey;

    /**
     * Does not attach a session, so relation and active-entity calls throw until __setDaoSession
     * is called.
     */
    public DownloadBean(String id, long userId, long enterpriseId, String resourceId, long realContentId,
            int contentType, int mediaType, long downloadTime) {
        this.id = id;
        this.userId = userId;
        this.enterpriseId = enterpriseId;
        this.resourceId = resourceId;
        this.realContentId = realContentId;
        this.contentType = contentType;
        this.mediaType = mediaType;
        this.downloadTime = downloadTime;
    }

    public DownloadBean() {
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getEnterpriseId() {
        return this.enterpriseId;
    }

    public void setEnterpriseId(long enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getResourceId() {
        return this.resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public long getRealContentId() {
        return this.realContentId;
    }

    public void setRealContentId(long realContentId) {
        this.realContentId = realContentId;
    }

    public int getContentType() {
        return this.contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getMediaType() {
        return this.mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public long getDownloadTime() {
        return this.downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    /** To-one relationship, resolved again whenever the key has changed. */
    public ContentItem getCommonDownLoadRecord() {
        String __key = this.resourceId;
        // Compares references, not contents: a resourceId set to an equal but distinct String
        // causes one more load. If resourceId is null, the resolved key stays null and every call
        // loads again.
        if (commonDownLoadRecord__resolvedKey == null || commonDownLoadRecord__resolvedKey != __key) {
            final DaoSession daoSession = this.daoSession;
            // Checked only when a load is needed, so a record already cached is still returned
            // after __setDaoSession(null).
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Loads outside the lock; a missing row yields null, which is cached like any other
            // result.
            ContentItem commonDownLoadRecordNew = daoSession.getCommonDownLoadRecordDao().load(__key);
            // Updates the record and its key together so another thread holding the lock never
            // sees one without the other.
            synchronized (this) {
                commonDownLoadRecord = commonDownLoadRecordNew;
                commonDownLoadRecord__resolvedKey = __key;
            }
        }
        return commonDownLoadRecord;
    }

    public void setCommonDownLoadRecord(ContentItem commonDownLoadRecord) {
        synchronized (this) {
            this.commonDownLoadRecord = commonDownLoadRecord;
            // Example: a record whose key is k sets resourceId and the resolved key to that same
            // k, so the next getCommonDownLoadRecord returns it without loading; a null record
            // clears both.
            resourceId = commonDownLoadRecord == null ? null : commonDownLoadRecord.getKey();
            commonDownLoadRecord__resolvedKey = resourceId;
        }
    }

    /**
     * Deletes this entity.
     * Entity must be attached to an entity context.
     */
    public void delete() {
        // myDao is null until __setDaoSession is given a non-null session, and again after it is
        // given null.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Refreshes this entity.
     * Entity must be attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Updates this entity.
     * Entity must be attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, after which delete, refresh and update throw.
        myDao = daoSession != null ? daoSession.getDownloadBeanDao() : null;
    }

}
