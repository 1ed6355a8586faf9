/*
 * Holds one book's listening record, whether filled from server data or built locally by its
 * constructors, and can be passed between Android components as a Parcelable. The Parcel
 * constructor reads exactly the fields that writeToParcel writes, in the same order, so the two
 * must change together. compareTo sorts records newest first by recordTime, and getSmallCover
 * picks the smallest cover that is available.
 */
package com.ximalaya.kidknowledge.bean.record;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class BookRecordEntity implements Parcelable, Comparable<BookRecordEntity> {
	public long bookId;
	// 书籍标题
	public String title;
	public String subTitle;
	// 封面url
	public String cover;

	public String bigCover;

	public String midCover;

	public String smallCover;
	// 作者
	public String author;
	// 主播
	public String lecturer;
	// 总时长
	public int duration;
	// 播放最后位置
	public int lastPlayLoc;
	// 学习进度
	public double progress;
	// 本地记录时间，用于排序
	public long recordTime;
	// 播放地址
	public String playUrlAac64;
	public String playUrlAac24;

	public int isNew;

	public String bookCode;

	public long enterpriseId;

	// 学习时长
	public int studyTime;

	public int getStudyTime() {
		return studyTime;
	}

	public void setStudyTime(int studyTime) {
		this.studyTime = studyTime;
	}

	public long lastShelfTime;


	public String intro;
	public int maxPlayLoc;
	public int prevue;

	/**
	 * Falls back from smallCover to midCover to bigCover, skipping null or empty strings, and
	 * returns cover as the last resort even if it is empty. For example, with smallCover empty and
	 * midCover set, midCover is returned.
	 */
	public String getSmallCover() {

		if (!TextUtils.isEmpty(smallCover)) {
			return smallCover;
		} else if (!TextUtils.isEmpty(midCover)) {
			return midCover;
		} else if (!TextUtils.isEmpty(bigCover)) {
			return bigCover;
		} else {
			return cover;
		}
	}

	public BookRecordEntity() {
	}

	/**
	 * Stamps recordTime with the current clock time, so the new record sorts ahead of older ones
	 * in compareTo.
	 */
	public BookRecordEntity(long bookId, String title, String cover,
							String author, String lecturer,
							int duration, int currentPlayPosition, double progress, int studyTime) {
		this(bookId, title, cover, author, lecturer, duration, currentPlayPosition, progress, studyTime, System.currentTimeMillis());
	}

	/**
	 * currentPlayPosition is stored as lastPlayLoc, and recordTime comes from the caller. The
	 * cover variants, play URLs, subTitle and enterpriseId are left unset.
	 */
	public BookRecordEntity(long bookId, String title, String cover,
							String author, String lecturer,
							int duration, int currentPlayPosition, double progress, int studyTime, long recordTime) {
		this.bookId = bookId;
		this.title = title;
		this.cover = cover;
		this.author = author;
		this.lecturer = lecturer;
		this.duration = duration;
		this.lastPlayLoc = currentPlayPosition;
		this.progress = progress;
		this.recordTime = recordTime;
		this.progress = progress;
		this.studyTime = studyTime;
	}

	/**
	 * Sets the cover variants and play URLs but not studyTime, subTitle or enterpriseId, and
	 * stamps recordTime with the current time.
	 */
	public BookRecordEntity(long bookId, String title, String cover,
							String bigCover, String midCover,
							String smallCover, String author, String lecturer,
							int duration, int currentPlayPosition, double progress,
							String playUrlAac64, String playUrlAac24) {
		this.bookId = bookId;
		this.title = title;
		this.cover = cover;
		this.bigCover = bigCover;
		this.midCover = midCover;
		this.smallCover = smallCover;
		this.author = author;
		this.lecturer = lecturer;
		this.duration = duration;
		this.lastPlayLoc = currentPlayPosition;
		this.progress = progress;
		this.recordTime = System.currentTimeMillis();
		this.playUrlAac64 = playUrlAac64;
		this.playUrlAac24 = playUrlAac24;
	}

	/**
	 * Reads twelve fields in the order writeToParcel writes them. Any field outside that list,
	 * such as the cover variants other than cover and the play URLs, comes back as null or zero.
	 */
	protected BookRecordEntity(Parcel in) {
		bookId = in.readLong();
		title = in.readString();
		subTitle = in.readString();
		cover = in.readString();
		author = in.readString();
		lecturer = in.readString();
		duration = in.readInt();
		lastPlayLoc = in.readInt();
		progress = in.readDouble();
		recordTime = in.readLong();
		studyTime = in.readInt();
		enterpriseId = in.readLong();

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the Parcel constructor field by field, because Parcel reads
		// are positional.
		dest.writeLong(bookId);
		dest.writeString(title);
		dest.writeString(subTitle);
		dest.writeString(cover);
		dest.writeString(author);
		dest.writeString(lecturer);
		dest.writeInt(duration);
		dest.writeInt(lastPlayLoc);
		dest.writeDouble(progress);
		dest.writeLong(recordTime);
		dest.writeInt(studyTime);
		dest.writeLong(enterpriseId);
	}

	/**
	 * Used by the Android framework to rebuild entities from a Parcel and to allocate typed
	 * arrays.
	 */
	public static final Creator<BookRecordEntity> CREATOR = new Creator<BookRecordEntity>() {
		@Override
		public BookRecordEntity createFromParcel(Parcel in) {
			return new BookRecordEntity(in);
		}

		@Override
		public BookRecordEntity[] newArray(int size) {
			return new BookRecordEntity[size];
		}
	};

	// 按记录时间倒序
	@Override
	public int compareTo(@NonNull BookRecordEntity o) {
		// Maps the difference to its sign, inverted. If this.recordTime is 200 and o.recordTime is
		// 100, compare is 100 and the result is -1, so this record sorts first. Equal times give
		// 0.
		long compare = this.recordTime - o.recordTime;
		return compare == 0 ? 0 : compare > 0 ? -1 : 1;
	}
}
