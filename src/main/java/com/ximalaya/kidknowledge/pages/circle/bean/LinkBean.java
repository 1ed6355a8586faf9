package com.ximalaya.kidknowledge.pages.circle.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * Serializable, so instances can go through Java serialization. No serialVersionUID is declared,
 * so renaming or retyping a field changes the computed id and previously serialized data no longer
 * reads.
 */
@Keep
public class LinkBean implements Serializable {
    /**
     * Boxed Integers stay null when a value is absent. Unboxing them into an int throws
     * NullPointerException in that case.
     */
    private Integer mediaId;
    private String materialCode;
    private String title;
    private String cover;
    private Integer shelfStatus;
    private Integer mediaType;
    private String h5Link;
    private Integer status;

    public Integer getMediaId() {
        return mediaId;
    }

    public void setMediaId(Integer mediaId) {
        this.mediaId = mediaId;
    }

    public String getMaterialCode() {
        return materialCode;
    }

    public void setMaterialCode(String materialCode) {
        this.materialCode = materialCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public Integer getShelfStatus() {
        return shelfStatus;
    }

    public void setShelfStatus(Integer shelfStatus) {
        this.shelfStatus = shelfStatus;
    }

    public Integer getMediaType() {
        return mediaType;
    }

    public void setMediaType(Integer mediaType) {
        this.mediaType = mediaType;
    }

    public String getH5Link() {
        return h5Link;
    }

    public void setH5Link(String h5Link) {
        this.h5Link = h5Link;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
