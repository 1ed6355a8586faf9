/*
 * Describes one lesson in a course: ids and codes, titles, several cover sizes, audio URLs, exam
 * linkage, play positions and access info. It can be passed between Android components as a
 * Parcelable, turned into JSON through the shared Gson helper, and reports its content type as
 * lesson. The Parcel constructor and writeToParcel must handle the same fields in the same order,
 * and only some of the fields take part. Two instances are equal when their lessonIds match, so
 * collections treat lessons with one id as a single entry. Helper getters pick a download URL and
 * a small cover by a fixed fallback order.
 */
package com.ximalaya.kidknowledge.bean.lessson;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.bean.IContentBean;
import com.ximalaya.kidknowledge.bean.common.AuthInfo;
import com.ximalaya.kidknowledge.utils.json.JsonHelper;
import com.ximalaya.ting.android.opensdk.model.SoundFilterBean;

import java.util.ArrayList;
import java.util.List;

public class LessonBean implements Parcelable, IContentBean {
    /**
     * 课程 {@link CourseBean} 下属 lesson ID
     */
    public long lessonId;

    /**
     * lesson code
     */
    public String lessonCode;

    /**
     * Course ID
     */
    public long courseId;


    /**
     * Course Code
     */
    public String courseCode;
    /**
     * lesson标题 orName
     */
    public String title;
    /**
     * lesson副标题
     */
    public String subTitle;
    /**
     * lesson 介绍
     */
    public String intro;

    /**
     * Last fallback in getSmallCover, used when both smallGridCover and smallCover are empty.
     */
    public String cover;

    /**
     * 封面图片-大
     */
    public String bigCover;

    /**
     * 封面图片-中
     */
    public String midCover;

    /**
     * 封面图片-小
     */
    public String smallCover;
    /**
     * 搜索宫格封面图片
     */
    public String bigGridCover;
    /**
     * 搜索宫格封面图片
     */
    public String smallGridCover;
    public String tinyGridCover;

    /**
     * 是否试听
     */
    public int prevue;

    /**
     * 总播放数
     */
    public long playCount;

    public double progress;

    /**
     * 课程简介
     */
    public String content;

    /**
     * 是否NEW  0-普通 1-NEW
     */
    public int isNew;

    /**
     * 总时间长度(分秒)
     */
    public int duration;


    /**
     * 是否有音频
     */
    public boolean hasAudio;

    /**
     * 是否有视频
     */
    public boolean hasVideo;

    /**
     * 课程下载大小（分钟数）
     */
    public int downloadSize;


    /**
     * aac格式 64kbps 声音的下载链接
     */
    public String playUrlAac64;

    /**
     * aac格式 24kbps 声音的下载链接
     */
    public String playUrlAac24;

    /**
     * 课程关联的习题id
     */
    public long examId = -1;

    /**
     * Starts at -1; the userExamId comment below says both stay -1 until the exam is finished.
     */
    public int examResult = -1;

    /**
     * 课程关联的习题id 和 考试结果（未完成考试的时候 examResult 、userExamId 为-1）
     */
    public long userExamId = -1;

    /**
     * 讲义是否能升档
     */
    public boolean fiveLesson;

    /**
     * 是答疑专用的字段，doc文档在服务器的路径
     */
    public String fileName;
    public int fileSize;
    /**
     * 答疑专用的字段，doc文档的格式
     */
    public String docPattern;
    /**
     * None of the fields from here to h5Link is written to the Parcel, except lessonMediaType, so
     * a copy rebuilt from a Parcel keeps only their initial values.
     */
    public boolean favorRel; // 是否已收藏
    public int courseMediaType;
    public int lessonMediaType;
    /**
     * May be null, and it is not part of the Parcel format.
     */
    @Nullable
    private List<Definition> definitions;
    /**
     * 排名
     */
    public int rank = -1;
    public int audioId;
    public int articleId;
    public long lastLoc;
    public int maxPlayLoc;
    public int lastPlayLoc;

    /**
     * h5适配
     */
    public String h5Link;
    public AuthInfo authInfo;

    /**
     * Leaves the -1 defaults on examId, examResult, userExamId, rank, isSample, index and order.
     */
    public LessonBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a field added to one method
     * must go into the same position in the other, or every later value is read from the wrong
     * bytes.
     */
    protected LessonBean(Parcel in) {
        lessonId = in.readLong();
        lessonCode = in.readString();
        courseId = in.readLong();
        courseCode = in.readString();
        title = in.readString();
        subTitle = in.readString();
        intro = in.readString();
        cover = in.readString();
        bigCover = in.readString();
        midCover = in.readString();
        smallCover = in.readString();
        bigGridCover = in.readString();
        smallGridCover = in.readString();
        tinyGridCover = in.readString();
        prevue = in.readInt();
        playCount = in.readLong();
        progress = in.readDouble();
        content = in.readString();
        isNew = in.readInt();
        duration = in.readInt();
        // Booleans travel as one byte each, and any nonzero byte reads as true.
        hasAudio = in.readByte() != 0;
        hasVideo = in.readByte() != 0;
        downloadSize = in.readInt();
        playUrlAac64 = in.readString();
        playUrlAac24 = in.readString();
        examId = in.readLong();
        examResult = in.readInt();
        userExamId = in.readLong();
        // Field initializers run before this body, so the -1 default of isSample is overwritten
        // here by the parcelled value.
        isSample = in.readInt();
        fileName = in.readString();
        fileSize = in.readInt();
        docPattern = in.readString();
        lessonMediaType = in.readInt();
        // Uses the class loader of AuthInfo so the nested Parcelable can be rebuilt; this pairs
        // with writeParcelable at the end of writeToParcel.
        authInfo = in.readParcelable(AuthInfo.class.getClassLoader());
    }

    /**
     * Only LESSON_SUPPORT_SAMPLE makes isSample() true; both this value and the -1 default give
     * false.
     */
    public static final int LESSON_NOT_SUPPORT_SAMPLE = 0;
    public static final int LESSON_SUPPORT_SAMPLE = 1;
    public int isSample = -1;

    public boolean isHasAIText() {
        return hasAIText;
    }

    public void setHasAIText(boolean hasAIText) {
        this.hasAIText = hasAIText;
    }

    /**
     * Not parcelled, so this is false on any copy rebuilt from a Parcel.
     */
    private boolean hasAIText;

    public ArrayList<SoundFilterBean> getAiSpeakers() {
        return aiSpeakers;
    }

    public void setAiSpeakers(ArrayList<SoundFilterBean> aiSpeakers) {
        this.aiSpeakers = aiSpeakers;
    }

    private ArrayList<SoundFilterBean> aiSpeakers;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Starts at -1 and is not parcelled.
     */
    public int index = -1;

    public int order = -1;
    @Nullable
    public List<Definition> getDefinitions() {
        return definitions;
    }

    public void setDefinitions(@Nullable List<Definition> definitions) {
        this.definitions = definitions;
    }

    public AuthInfo getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    /**
     * Holds one definition entry as a code, a name and a size; it is not Parcelable.
     */
    public static class Definition {
        private String code;
        private String name;
        private long size;

        public Definition() {

        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }
    }

    /**
     * Both factory methods delegate to the Parcel constructor and a plain array allocation.
     */
    public static final Creator<LessonBean> CREATOR = new Creator<LessonBean>() {
        @Override
        public LessonBean createFromParcel(Parcel in) {
            return new LessonBean(in);
        }

        @Override
        public LessonBean[] newArray(int size) {
            return new LessonBean[size];
        }
    };

    /**
     * Compares lessonId alone, so two beans with the same id but different titles or progress are
     * equal; subclasses such as RankLessonBean pass the instanceof check too.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LessonBean)) {
            return false;
        }
        return ((LessonBean) obj).lessonId == this.lessonId;
    }

    /**
     * Hashes lessonId only, to stay consistent with equals. Both branches give the same value, for
     * example 5 for lessonId 5; the static Long.hashCode(long) is used only on Android N and
     * later.
     */
    @Override
    public int hashCode() {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Long.hashCode(lessonId) :
                Long.valueOf(lessonId).hashCode();

    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here defines the Parcel layout that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(lessonId);
        dest.writeString(lessonCode);
        dest.writeLong(courseId);
        dest.writeString(courseCode);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(intro);
        dest.writeString(cover);
        dest.writeString(bigCover);
        dest.writeString(midCover);
        dest.writeString(smallCover);
        dest.writeString(bigGridCover);
        dest.writeString(smallGridCover);
        dest.writeString(tinyGridCover);
        dest.writeInt(prevue);
        dest.writeLong(playCount);
        dest.writeDouble(progress);
        dest.writeString(content);
        dest.writeInt(isNew);
        dest.writeInt(duration);
        dest.writeByte((byte) (hasAudio ? 1 : 0));
        dest.writeByte((byte) (hasVideo ? 1 : 0));
        dest.writeInt(downloadSize);
        dest.writeString(playUrlAac64);
        dest.writeString(playUrlAac24);
        dest.writeLong(examId);
        dest.writeInt(examResult);
        dest.writeLong(userExamId);
        dest.writeInt(isSample);
        dest.writeString(fileName);
        dest.writeInt(fileSize);
        dest.writeString(docPattern);
        dest.writeInt(lessonMediaType);
        // Passes the caller's flags through to the nested AuthInfo.
        dest.writeParcelable(authInfo, flags);
    }

    /**
     * Prefers the 24 kbps URL and falls back to the 64 kbps one. If both are null or empty it
     * returns an empty string, never null; for example, an empty playUrlAac24 with a set
     * playUrlAac64 returns playUrlAac64.
     */
    public String getDownloadUrl() {
        if (!TextUtils.isEmpty(playUrlAac24)) {
            return playUrlAac24;
        }

        if (!TextUtils.isEmpty(playUrlAac64)) {
            return playUrlAac64;
        }

        return "";
    }


    /**
     * True only when isSample equals 1.
     */
    public boolean isSample() {
        return isSample == LESSON_SUPPORT_SAMPLE;
    }


    /**
     * Tries smallGridCover first, then smallCover, then returns cover as it is, which may itself
     * be null or empty.
     */
    public String getSmallCover() {
        if (!TextUtils.isEmpty(smallGridCover)) {
            return smallGridCover;
        } else if (!TextUtils.isEmpty(smallCover)) {
            return smallCover;
        } else {
            return cover;
        }
    }

    /**
     * Serializes this whole object with the shared Gson instance, private fields such as
     * definitions and aiSpeakers included.
     */
    @Override
    public String json() {
        return JsonHelper.INSTANCE.getGson().toJson(this);
    }

    @Override
    public String type() {
        return "lesson";
    }
}
