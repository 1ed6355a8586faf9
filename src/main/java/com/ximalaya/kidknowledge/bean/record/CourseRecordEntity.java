/*
 * Holds one course's learning record, including its per-lesson records and last-played lesson, and
 * travels between Android components as a Parcelable. Only part of the fields cross a Parcel: the
 * Parcel constructor reads eleven values in the exact order writeToParcel writes them. Lessons are
 * carried as a typed list of LessonRecordEntity. compareTo orders records newest first by
 * recordTime.
 */
package com.ximalaya.kidknowledge.bean.record;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.List;

public class CourseRecordEntity implements Parcelable, Comparable<CourseRecordEntity> {
	public long courseId;
	public String title;
	public String subTitle;
	public String cover;
	public String bigCover;
	public String smallCover;
	public String lecturer;
	public long latestUpdateTime;
	public double progress;
	public List<LessonRecordEntity> lessons;

	public int learnedCount;// 已学习的课程
	// 更新数量
	public int updateCount;
	// 总数
	public int totalCount;

	// 本地记录时间，用于排序
	public long recordTime;

	public int isNew;
	public int mediaType;

	public String courseCode;
	public LastPlayRecord lastPlay;

	public long playCount;

	public long getPlayCount() {
		return playCount;
	}

	public void setPlayCount(long playCount) {
		this.playCount = playCount;
	}

	public int learntCount;

	public int categoryId;
	public long createTime;

	public String lecturerIntro;
	public String categoryName;
	public String lecturerAvatar;

	public String simpleIntro;

	public CourseRecordEntity() {
	}

	/**
	 * Fields outside this sequence, such as subTitle, lastPlay, playCount and the category data,
	 * come back as null or zero.
	 */
	protected CourseRecordEntity(Parcel in) {
		courseId = in.readLong();
		title = in.readString();
		cover = in.readString();
		lecturer = in.readString();
		latestUpdateTime = in.readLong();
		progress = in.readDouble();
		// Relies on LessonRecordEntity.CREATOR, so the lesson parcel format is nested inside this
		// one. A null lessons list written on the other side comes back as null.
		lessons = in.createTypedArrayList(LessonRecordEntity.CREATOR);
		recordTime = in.readLong();
		learnedCount = in.readInt();
		totalCount = in.readInt();
		updateCount = in.readInt();
	}

	public static final Creator<CourseRecordEntity> CREATOR = new Creator<CourseRecordEntity>() {
		@Override
		public CourseRecordEntity createFromParcel(Parcel in) {
			return new CourseRecordEntity(in);
		}

		@Override
		public CourseRecordEntity[] newArray(int size) {
			return new CourseRecordEntity[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(courseId);
		dest.writeString(title);
		dest.writeString(cover);
		dest.writeString(lecturer);
		dest.writeLong(latestUpdateTime);
		dest.writeDouble(progress);
		dest.writeTypedList(lessons);
		dest.writeLong(recordTime);
		// learnedCount is written before totalCount and updateCount, and the reader follows the
		// same order. This differs from the order of the constructor's parameters.
		dest.writeInt(learnedCount);
		dest.writeInt(totalCount);
		dest.writeInt(updateCount);
	}

	/**
	 * Takes recordTime from the caller rather than the clock. Note the parameter order:
	 * totalCount, then learnedCount, then updateCount.
	 */
	public CourseRecordEntity(long courseId, String title, String cover, String lecturer,
							  long latestUpdateTime, double progress, long recordTime,
							  int totalCount, int learnedCount, int updateCount) {
		this.courseId = courseId;
		this.title = title;
		this.cover = cover;
		this.lecturer = lecturer;
		this.latestUpdateTime = latestUpdateTime;
		this.progress = progress;
		this.recordTime = recordTime;
		this.totalCount = totalCount;
		this.learnedCount = learnedCount;
		this.updateCount = updateCount;
	}

	// 按记录时间倒序
	@Override
	public int compareTo(@NonNull CourseRecordEntity o) {
		// Uses the same sign inversion as for books: a larger recordTime returns -1 and sorts
		// earlier, and equal times return 0.
		long compare = this.recordTime - o.recordTime;
		return compare == 0 ? 0 : compare > 0 ? -1 : 1;

	}
}
