package com.ximalaya.kidknowledge.pages.circle.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * Parcelable so it can travel inside a KnowledgeCircleItemBean's pageContents list.
 */
@Keep
public class KnowledgeCircleChildBean implements Parcelable {
    private String contentId;
    private String contentCode;
    private int resourceType;
    private int subResourceType;
    private int contentType;
    private int actionType;
    private int sort;
    private String contentData;

    public KnowledgeCircleChildBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field means changing both places, or every later value is read from the wrong position.
     */
    protected KnowledgeCircleChildBean(Parcel in) {
        contentId = in.readString();
        contentCode = in.readString();
        resourceType = in.readInt();
        subResourceType = in.readInt();
        contentType = in.readInt();
        actionType = in.readInt();
        sort = in.readInt();
        contentData = in.readString();
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentCode() {
        return contentCode;
    }

    public void setContentCode(String contentCode) {
        this.contentCode = contentCode;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public int getSubResourceType() {
        return subResourceType;
    }

    public void setSubResourceType(int subResourceType) {
        this.subResourceType = subResourceType;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getContentData() {
        return contentData;
    }

    public void setContentData(String contentData) {
        this.contentData = contentData;
    }

    /**
     * Android looks up this static field by the exact name CREATOR when unparcelling, so it must
     * keep this name.
     */
    public static final Creator<KnowledgeCircleChildBean> CREATOR = new Creator<KnowledgeCircleChildBean>() {
        @Override
        public KnowledgeCircleChildBean createFromParcel(Parcel in) {
            return new KnowledgeCircleChildBean(in);
        }

        @Override
        public KnowledgeCircleChildBean[] newArray(int size) {
            return new KnowledgeCircleChildBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Nothing here holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order is the parcel layout read back by the Parcel constructor. Null strings come
        // back as null.
        parcel.writeString(contentId);
        parcel.writeString(contentCode);
        parcel.writeInt(resourceType);
        parcel.writeInt(subResourceType);
        parcel.writeInt(contentType);
        parcel.writeInt(actionType);
        parcel.writeInt(sort);
        parcel.writeString(contentData);
    }
}
