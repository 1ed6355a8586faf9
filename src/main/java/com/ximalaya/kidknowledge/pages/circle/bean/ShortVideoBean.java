package com.ximalaya.kidknowledge.pages.circle.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class ShortVideoBean implements Parcelable {
    /**
     * A long here but an Integer in LinkBean. Ids above 2147483647 do not fit when converting from
     * this class to LinkBean.
     */
    private long mediaId;
    private String materialCode;
    private String title;
    private String intro;
    private String cover;
    private int shelfStatus;
    private int mediaType;
    private String h5Link;
    private int status;
    private int transcodingStatus;
    private double imageScale ;
    private String pageId;
    private boolean currentIsDetailPage;

    public ShortVideoBean() {
    }

    /**
     * Reads in the same order writeToParcel writes. The double and the trailing byte must stay at
     * the same positions in both methods.
     */
    protected ShortVideoBean(Parcel in) {
        mediaId = in.readLong();
        materialCode = in.readString();
        title = in.readString();
        intro = in.readString();
        cover = in.readString();
        shelfStatus = in.readInt();
        mediaType = in.readInt();
        h5Link = in.readString();
        status = in.readInt();
        transcodingStatus = in.readInt();
        imageScale = in.readDouble();
        pageId = in.readString();
        // One byte per boolean. Any nonzero value reads as true.
        currentIsDetailPage = in.readByte() != 0;
    }

    public static final Creator<ShortVideoBean> CREATOR = new Creator<ShortVideoBean>() {
        @Override
        public ShortVideoBean createFromParcel(Parcel in) {
            return new ShortVideoBean(in);
        }

        @Override
        public ShortVideoBean[] newArray(int size) {
            return new ShortVideoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(mediaId);
        parcel.writeString(materialCode);
        parcel.writeString(title);
        parcel.writeString(intro);
        parcel.writeString(cover);
        parcel.writeInt(shelfStatus);
        parcel.writeInt(mediaType);
        parcel.writeString(h5Link);
        parcel.writeInt(status);
        parcel.writeInt(transcodingStatus);
        // The raw field is written, so an unset scale stays 0 in the parcel. The substitution to 1
        // happens only in getImageScale.
        parcel.writeDouble(imageScale);
        parcel.writeString(pageId);
        parcel.writeByte((byte) (currentIsDetailPage ? 1 : 0));
    }

    public String getPageId() {
        return pageId;
    }

    /**
     * Returns this for chaining, unlike most setters in this class.
     */
    public ShortVideoBean setPageId(String pageId) {
        this.pageId = pageId;
        return this;
    }

    public boolean isCurrentIsDetailPage() {
        return currentIsDetailPage;
    }

    public ShortVideoBean setCurrentIsDetailPage(boolean currentIsDetailPage) {
        this.currentIsDetailPage = currentIsDetailPage;
        return this;
    }

    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long mediaId) {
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

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getShelfStatus() {
        return shelfStatus;
    }

    public void setShelfStatus(int shelfStatus) {
        this.shelfStatus = shelfStatus;
    }

    public int getMediaType() {
        return mediaType;
    }

    public double getImageScale() {
        // A zero scale, including one never set, reads as 1, so sizing by this value never gives
        // zero. For example, 0 gives 1 and 1.5 stays 1.5.
        return imageScale == 0 ? 1 : imageScale;
    }

    public void setImageScale(double imageScale) {
        this.imageScale = imageScale;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getH5Link() {
        return h5Link;
    }

    public void setH5Link(String h5Link) {
        this.h5Link = h5Link;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTranscodingStatus() {
        return transcodingStatus;
    }

    public void setTranscodingStatus(int transcodingStatus) {
        this.transcodingStatus = transcodingStatus;
    }
}
