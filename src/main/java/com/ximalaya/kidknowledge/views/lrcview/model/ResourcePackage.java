/*
 * Serializable record of a downloadable resource package: private fields tied to Gson keys are
 * reached through getters and setters, beside public fields such as name, path, state, selected
 * and style that callers read and write directly. Packages compare equal by id and version alone,
 * and clone returns a shallow copy.
 */
package com.ximalaya.kidknowledge.views.lrcview.model;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class ResourcePackage implements Serializable, Cloneable {
    public static final int NO_VERSION = -1000;
    public static final int TYPE_DEFAULT = 1;
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 607698400275302054L;

    public int index, count;
    @SerializedName("id")
    private int id;

    @SerializedName("coverUrl")
    private String coverUrl;

    @SerializedName("downloadUrl")
    private String downloadUrl;

    @SerializedName("updateAt")
    private long updateAt;

    @SerializedName("title")
    private String title;

    @SerializedName("type")
    private String type;

    @SerializedName("version")
    private int version;

    @SerializedName("createAt")
    private long createAt;

    public String name;
    public String note;
    public String path;
    public String remark;

    public boolean selected;
    public int state;
    public Object tag;
    public LrcStyle style;
    public boolean enabled;

    /**
     * Delegates to copy(), which uses Object.clone: fields are copied one by one, so the copy
     * shares the same style, tag and other object references as the source.
     */
    @NonNull
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    @NonNull
    protected ResourcePackage copy() throws CloneNotSupportedException {
        return (ResourcePackage) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass() rather than instanceof, so a subclass instance never equals a plain
        // ResourcePackage even with the same id and version.
        if (o == null || getClass() != o.getClass()) return false;
        ResourcePackage that = (ResourcePackage) o;
        // Only id and version decide equality; two packages with the same pair but different urls,
        // titles or state are equal, for example as list or set members.
        return this.id == that.id
                && this.version == that.version;
    }

    @Override
    @RequiresApi(api = 19)
    public int hashCode() {
        return Objects.hash(this.id, this.version);
    }
}
