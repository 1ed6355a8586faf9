/*
 * Holds one lesson's playback record within a course and can be sent between Android components as
 * a Parcelable, including inside CourseRecordEntity's lesson list. Three convenience constructors
 * differ in whether studyTime is set and whether recordTime comes from the clock or the caller.
 * The Parcel constructor and writeToParcel move the same eleven fields in the same order.
 */
package com.ximalaya.kidknowledge.bean.record;

import android.os.Parcel;
import android.os.Parcelable;

public class LessonRecordEntity implements Parcelable {
	// 课程章节id
	public long lessonId;
	public long courseId;
	// 课程标题
	public String title;
	// 封面url
	public String cover;
	// 总时长
	public int duration;
	public long updateTime;
	public int lastLoc;
	public double progress;

	public int getStudyTime() {
		return studyTime;
	}

	public void setStudyTime(int studyTime) {
		this.studyTime = studyTime;
	}

	// 学习时长
	public int studyTime;

	// 本地记录时间
	public long recordTime;
	// 所属企业ID
	public long enterpriseId;

	public LessonRecordEntity() {
	}

	/**
	 * Leaves studyTime and enterpriseId at zero and stamps recordTime with the current time.
	 */
	public LessonRecordEntity(long lessonId, long courseId, String title, String cover, int duration, long updateTime, int lastLoc, double progress) {
		this.lessonId = lessonId;
		this.courseId = courseId;
		this.title = title;
		this.cover = cover;
		this.duration = duration;
		this.updateTime = updateTime;
		this.lastLoc = lastLoc;
		this.progress = progress;
		this.recordTime = System.currentTimeMillis();
	}

	/**
	 * Same as the eight-argument form, but it also sets studyTime.
	 */
	public LessonRecordEntity(long lessonId, long courseId, String title, String cover, int duration, long updateTime, int lastLoc, double progress, int studyTime) {
		this.lessonId = lessonId;
		this.courseId = courseId;
		this.title = title;
		this.cover = cover;
		this.duration = duration;
		this.updateTime = updateTime;
		this.lastLoc = lastLoc;
		this.progress = progress;
		this.studyTime = studyTime;
		this.recordTime = System.currentTimeMillis();
	}

	/**
	 * Takes recordTime from the caller instead of the clock, so the record keeps whatever time is
	 * passed in. studyTime and enterpriseId stay at zero.
	 */
	public LessonRecordEntity(long lessonId, long courseId, String title, String cover, int duration, long updateTime, int lastLoc, double progress, long recordTime) {
		this.lessonId = lessonId;
		this.courseId = courseId;
		this.title = title;
		this.cover = cover;
		this.duration = duration;
		this.updateTime = updateTime;
		this.lastLoc = lastLoc;
		this.progress = progress;
		this.recordTime = recordTime;
	}

	/**
	 * Reads in the exact order that writeToParcel writes, with recordTime before studyTime. Adding
	 * a field means editing both methods at the same position.
	 */
	protected LessonRecordEntity(Parcel in) {
		lessonId = in.readLong();
		courseId = in.readLong();
		title = in.readString();
		cover = in.readString();
		duration = in.readInt();
		updateTime = in.readLong();
		lastLoc = in.readInt();
		progress = in.readDouble();
		recordTime = in.readLong();
		studyTime = in.readInt();
		enterpriseId = in.readLong();
	}

	public static final Creator<LessonRecordEntity> CREATOR = new Creator<LessonRecordEntity>() {
		@Override
		public LessonRecordEntity createFromParcel(Parcel in) {
			return new LessonRecordEntity(in);
		}

		@Override
		public LessonRecordEntity[] newArray(int size) {
			return new LessonRecordEntity[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(lessonId);
		dest.writeLong(courseId);
		dest.writeString(title);
		dest.writeString(cover);
		dest.writeInt(duration);
		dest.writeLong(updateTime);
		dest.writeInt(lastLoc);
		dest.writeDouble(progress);
		dest.writeLong(recordTime);
		dest.writeInt(studyTime);
		dest.writeLong(enterpriseId);
	}
}
