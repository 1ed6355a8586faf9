package com.ximalaya.kidknowledge.pages.circle.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class KnowledgeCircleItemBean extends BaseObservable implements Parcelable {
    private String coursePageCode;
    private String pageId;
    private String pageCode;
    private long createTime;
    @JSONField(alternateNames = {"nickname", "publisherEmpName"})
    private String nickname;
    @JSONField(alternateNames = {"avatar", "publisherAvatar"})
    private String avatar;
    private String commentCount;
    private String likeCount;
    private boolean likeFlag;
    private boolean commentFlag;
    private boolean shareFlag;
    private boolean isLiked;
    private List<KnowledgeCircleChildBean> pageContents;

    public KnowledgeCircleItemBean() {
    }

    /**
     * Must mirror writeToParcel field for field. The four booleans and the trailing child list
     * depend on everything before them being read at the right width.
     */
    protected KnowledgeCircleItemBean(Parcel in) {
        coursePageCode = in.readString();
        pageId = in.readString();
        pageCode = in.readString();
        createTime = in.readLong();
        nickname = in.readString();
        avatar = in.readString();
        commentCount = in.readString();
        likeCount = in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false. Any nonzero byte reads
        // back as true.
        likeFlag = in.readByte() != 0;
        commentFlag = in.readByte() != 0;
        shareFlag = in.readByte() != 0;
        isLiked = in.readByte() != 0;
        // Yields null when a null list was written, so getPageContents can return null as well as
        // an empty list.
        pageContents = in.createTypedArrayList(KnowledgeCircleChildBean.CREATOR);
    }

    public static final Creator<KnowledgeCircleItemBean> CREATOR = new Creator<KnowledgeCircleItemBean>() {
        @Override
        public KnowledgeCircleItemBean createFromParcel(Parcel in) {
            return new KnowledgeCircleItemBean(in);
        }

        @Override
        public KnowledgeCircleItemBean[] newArray(int size) {
            return new KnowledgeCircleItemBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(coursePageCode);
        parcel.writeString(pageId);
        parcel.writeString(pageCode);
        parcel.writeLong(createTime);
        parcel.writeString(nickname);
        parcel.writeString(avatar);
        parcel.writeString(commentCount);
        parcel.writeString(likeCount);
        // Written as bytes to match the readByte calls in the Parcel constructor. Writing them any
        // other way would shift every later read.
        parcel.writeByte((byte) (likeFlag ? 1 : 0));
        parcel.writeByte((byte) (commentFlag ? 1 : 0));
        parcel.writeByte((byte) (shareFlag ? 1 : 0));
        parcel.writeByte((byte) (isLiked ? 1 : 0));
        // Each child is written with its own writeToParcel, so changing the child layout changes
        // this parcel too.
        parcel.writeTypedList(pageContents);
    }

    public String getCoursePageCode() {
        return coursePageCode;
    }

    public void setCoursePageCode(String coursePageCode) {
        this.coursePageCode = coursePageCode;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getPageCode() {
        return pageCode;
    }

    public void setPageCode(String pageCode) {
        this.pageCode = pageCode;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Bindable
    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        // Set the field before notifying, because bound views re-read the getter when notified.
        this.commentCount = commentCount;
        // generated binding id of commentCount
        notifyPropertyChanged(36);
    }

    @Bindable
    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
        // generated binding id of likeCount
        notifyPropertyChanged(4);
    }

    @Bindable
    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
        // generated binding id of liked
        notifyPropertyChanged(7);
    }

    @Bindable
    public boolean isLikeFlag() {
        return likeFlag;
    }

    public void setLikeFlag(boolean likeFlag) {
        this.likeFlag = likeFlag;
        // generated binding id of likeFlag
        notifyPropertyChanged(17);
    }

    public boolean isCommentFlag() {
        return commentFlag;
    }

    /**
     * No change notification here. A bound view shows the new value only after it rebinds.
     */
    public void setCommentFlag(boolean commentFlag) {
        this.commentFlag = commentFlag;
    }

    public boolean isShareFlag() {
        return shareFlag;
    }

    public void setShareFlag(boolean shareFlag) {
        this.shareFlag = shareFlag;
    }

    public List<KnowledgeCircleChildBean> getPageContents() {
        return pageContents;
    }

    public void setPageContents(List<KnowledgeCircleChildBean> pageContents) {
        this.pageContents = pageContents;
    }
}
