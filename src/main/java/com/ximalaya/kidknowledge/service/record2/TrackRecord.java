/*
 * Carries one row describing a resource a user played: the user and enterprise, a resource type
 * given as a string, the resource id, a parent id and a title. Getters return fields and setters
 * replace them without checks. The no-argument constructor leaves the three String fields null and
 * the longs at zero.
 */
package com.ximalaya.kidknowledge.service.record2;

/**
 * Entity of table "LATEST_PLAY_RECORD_BEAN" (LatestPlayRecordBeanDao).
 */
public class TrackRecord {

    private String id;
    private long userId;
    private long enterpriseId;
    private String resourceType;
    private long resourceId;
    private long parentId;
    private String resourceTitle;

    public TrackRecord() {
    }

    /**
     * Arguments follow field order. userId and enterpriseId are adjacent longs, as are resourceId
     * and parentId, so a swapped pair compiles and silently stores wrong data.
     */
    public TrackRecord(String id, long userId, long enterpriseId, String resourceType, long resourceId, long parentId, String resourceTitle) {
        this.id = id;
        this.userId = userId;
        this.enterpriseId = enterpriseId;
        this.resourceType = resourceType;
        this.resourceId = resourceId;
        this.parentId = parentId;
        this.resourceTitle = resourceTitle;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(long enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getResourceTitle() {
        return resourceTitle;
    }

    public void setResourceTitle(String resourceTitle) {
        this.resourceTitle = resourceTitle;
    }
}
