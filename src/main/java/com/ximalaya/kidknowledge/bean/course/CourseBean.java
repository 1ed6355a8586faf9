/*
 * Holds one course and lets it move between Android components as a Parcelable. writeToParcel
 * emits each declared field in a fixed order, and the protected Parcel constructor reads them back
 * in exactly that order, so the two must be edited together. The nested Last playback record, the
 * PraiseList of likers and the AuthInfo travel inside the same parcel. json() renders the whole
 * object through the shared Gson instance.
 */
package com.ximalaya.kidknowledge.bean.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.kidknowledge.bean.IContentBean;
import com.ximalaya.kidknowledge.bean.common.AuthInfo;
import com.ximalaya.kidknowledge.utils.json.JsonHelper;

import java.io.Serializable;

/**
 * 课程bean
 */
public class CourseBean implements Parcelable, IContentBean {
    /**
     * Parcelled last, after sourceOwnerType. writeParcelable and readParcelable carry a null value
     * through as null.
     */
    public AuthInfo authInfo;

    public AuthInfo getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    /**
     * Leaves every field at its Java default: zero, false or null.
     */
    public CourseBean() {
    }

    public PraiseList getLikeUsers() {
        return likeUsers;
    }

    public void setLikeUsers(PraiseList likeUsers) {
        this.likeUsers = likeUsers;
    }

    public Last getLastPlay() {
        return lastPlay;
    }

    public void setLastPlay(Last lastPlay) {
        this.lastPlay = lastPlay;
    }

    /**
     * Playback record for the course: where playback stopped, which audio item and how far along.
     * It is written to the parcel as one object with writeSerializable, so its own fields need no
     * parcel ordering.
     */
    public class Last implements Serializable {

        public long recordTime;
        /**
         * 上次播放偏移
         */
        public int lastLoc;

        /**
         * 最大播放偏移
         */
        public int maxPlayLoc;

        /**
         * 当前播放音频位置
         */
        public int lastPlayLoc;

        /**
         * 播放进度
         */
        public double progress;

        /**
         * 音频位置
         */
        public int index;

        /**
         * 音频名称
         */
        public String title;

        /**
         * 音频时长
         */
        public int duration;
        /**
         * 播放记录更新时间
         */
        public long updateTime;

        /**
         * 目录音频项的LessonId
         */
        public long lessonId;

        /**
         * 媒体类型。0无，1音频，2视频，3直播，4听书，5问答
         */
        public int mediaType;

        public long getLessonId() {
            return lessonId;
        }

        public void setLessonId(long lessonId) {
            this.lessonId = lessonId;
        }
    }

    /**
     * Parcelled as a single byte, 1 for true and 0 for false, right after likeUsers.
     */
    public boolean liked;//当前用户有没有点赞，刷新页面时候使用
    public int fiveLesson;//1: 五分钟课程
    /**
     * Goes through the parcel with writeSerializable, so PraiseList and everything it holds must
     * remain Serializable.
     */
    public PraiseList likeUsers;

    /**
     * Parcel has no field names, so each read must match the write at the same position and with
     * the same type. A swapped or missing read shifts every later value. For example, if
     * latestUpdateTime and createTime were read in swapped order, the two timestamps would
     * silently trade values and no error would be raised.
     */
    protected CourseBean(Parcel in) {
        courseId = in.readLong();
        courseCode = in.readString();
        title = in.readString();
        subTitle = in.readString();
        cover = in.readString();
        bigCover = in.readString();
        smallCover = in.readString();
        rectCover = in.readString();
        lecturer = in.readString();
        lecturerAvatar = in.readString();
        lecturerIntro = in.readString();
        intro = in.readString();
        simpleIntro = in.readString();
        totalCount = in.readInt();
        updateCount = in.readInt();
        latestUpdateTime = in.readLong();
        createTime = in.readLong();
        playCount = in.readLong();
        progress = in.readDouble();
        isNew = in.readInt();
        categoryName = in.readString();
        categoryId = in.readInt();
        learntCount = in.readInt();
        doingStageCount = in.readInt();
        enableChapter = in.readInt();
        lecturerId = in.readLong();
        isVip = in.readInt();
        isFree = in.readInt();
        mediaType = in.readInt();
        shelfStatus = in.readInt();
        remindCount = in.readInt();
        isAuthorized = in.readInt();
        // The cast assumes the writer stored a Last or null. readSerializable returns null when
        // null was written.
        lastPlay = (Last) in.readSerializable();
        // A boolean comes back from one byte: only the value 1 gives true.
        antiCheat = in.readByte() == 1;
        likeUsers = (PraiseList) in.readSerializable();
        liked = in.readByte() == 1;
        bizType = in.readInt();
        fiveLesson = in.readInt();
        corpCourseStatus = in.readInt();
        sourceOwnerType = in.readInt();
        // Passes AuthInfo's class loader so its CREATOR can be found. An authInfo that was written
        // as null reads back as null.
        authInfo = in.readParcelable(AuthInfo.class.getClassLoader());
    }

    /**
     * Serializes this whole course, including lastPlay, likeUsers and authInfo, with the Gson
     * instance from JsonHelper.
     */
    @Override
    public String json() {
        return JsonHelper.getGson().toJson(this);
    }

    /**
     * Android finds this static field by name to rebuild CourseBean objects and arrays from
     * parcels.
     */
    public static final Creator<CourseBean> CREATOR = new Creator<CourseBean>() {
        @Override
        public CourseBean createFromParcel(Parcel in) {
            return new CourseBean(in);
        }

        @Override
        public CourseBean[] newArray(int size) {
            return new CourseBean[size];
        }
    };

    /**
     * The parcel holds no file descriptors, so it returns 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Add new fields at the end, both here and in the Parcel constructor. Keep the types paired,
     * such as writeInt with readInt and writeLong with readLong, or every later value is read at
     * the wrong offset.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(courseId);

        parcel.writeString(courseCode);

        parcel.writeString(title);

        parcel.writeString(subTitle);

        parcel.writeString(cover);

        parcel.writeString(bigCover);

        parcel.writeString(smallCover);

        parcel.writeString(rectCover);

        parcel.writeString(lecturer);

        parcel.writeString(lecturerAvatar);

        parcel.writeString(lecturerIntro);

        parcel.writeString(intro);

        parcel.writeString(simpleIntro);

        parcel.writeInt(totalCount);

        parcel.writeInt(updateCount);

        parcel.writeLong(latestUpdateTime);

        parcel.writeLong(createTime);

        parcel.writeLong(playCount);

        parcel.writeDouble(progress);

        parcel.writeInt(isNew);

        parcel.writeString(categoryName);

        parcel.writeInt(categoryId);

        parcel.writeInt(learntCount);

        parcel.writeInt(doingStageCount);

        parcel.writeInt(enableChapter);

        parcel.writeLong(lecturerId);

        parcel.writeInt(isVip);

        parcel.writeInt(isFree);

        parcel.writeInt(mediaType);

        parcel.writeInt(shelfStatus);

        parcel.writeInt(remindCount);

        parcel.writeInt(isAuthorized);

        parcel.writeSerializable(lastPlay);

        parcel.writeByte((byte) (antiCheat ? 1 : 0));
        parcel.writeSerializable(likeUsers);
        parcel.writeByte((byte) (liked ? 1 : 0));
        parcel.writeInt(bizType);
        parcel.writeInt(fiveLesson);
        parcel.writeInt(corpCourseStatus);
        parcel.writeInt(sourceOwnerType);
        // The flags are passed through unchanged to AuthInfo.writeToParcel.
        parcel.writeParcelable(authInfo, i);
    }

    public long courseId;
    public String courseCode;
    public String title;
    public String subTitle;

    /**
     * 课程长图（大图）
     */
    public String bigCover;
    /**
     * 课程封面（小图）
     */
    public String cover;

    /**
     * 小图
     */
    public String smallCover;

    /**
     * 16/9 方图
     */
    public String rectCover;

    /**
     * 讲师
     */
    public String lecturer;
    /**
     * 讲师头像
     */
    public String lecturerAvatar;
    /**
     * 讲师简介
     */
    public String lecturerIntro;

    /**
     * 课程详情
     */
    public String intro;
    /**
     * 简介
     */
    public String simpleIntro;

    /**
     * 音频总数
     */
    public int totalCount;
    /**
     * 已更新音频数
     */
    public int updateCount;
    public long latestUpdateTime;

    public long createTime;
    public long playCount;
    /**
     * 播放进度 01间浮点数
     */
    public double progress;
    /**
     * 专辑是否是新的
     */
    public int isNew;

    /**
     * 内容的类型
     */
    public String categoryName;

    public int categoryId;
    /**
     * 正在学习的用户数
     */
    public int learntCount;
    /**
     * 添加到课程表的用户数
     */
    public int doingStageCount;
    /**
     * 是否支持课后答疑
     */
    public int enableChapter;

    public long lecturerId;
    /**
     * 是否是Vip专享
     */
    public int isVip;
    /**
     * 是否是免费课程 1-免费，0-付费，2-试听
     */
    public int isFree;
    /**
     * 媒体类型
     */
    public int mediaType;

    //课程状态，0 未上架，1 上架， 2下架
    public int shelfStatus;
    public int corpCourseStatus;
    public int sourceOwnerType;
    //课程卡片分享字段： 课程被提醒次数
    public int remindCount;
    //课程卡片分享字段：是否下载可以使用
    public boolean antiCheat;
    //授权状态， 0：未授权，1：已授权
    public int isAuthorized = 0;
    /**
     * May be null. In that case writeSerializable stores a null marker, and the constructor's
     * readSerializable returns null.
     */
    public Last lastPlay;
    public int bizType;

    /**
     * Returns the fixed tag "course" for every instance, including RecommendCourseBean objects,
     * since that subclass does not override this method.
     */
    @Override
    public String type() {
        return "course";
    }
}
