/*
 * Carries a compact playback record: an id, an optional course id, the play location, record time,
 * study time and enterprise id, all private behind getters and setters. It is Parcelable, and the
 * Parcel constructor and writeToParcel handle all six fields in the same order, so a round trip
 * keeps every value.
 */
package com.ximalaya.kidknowledge.bean.record;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordData implements Parcelable {
    private long id;
    /**
     * -1 marks that no course id was given, and the five-argument constructor leaves it at this
     * value.
     */
    private long courseId = -1;
    private int location;
    private long recordTime;

    private int studyTime;

    public int getStudyTime() {
        return studyTime;
    }

    public void setStudyTime(int studyTime) {
        this.studyTime = studyTime;
    }

    private long enterpriseId;

    /**
     * Omits courseId, so getCourseId returns -1 unless setCourseId is called later.
     */
    public RecordData(long id, int location, long recordTime, int studyTime, long enterpriseId) {
        this.id = id;
        this.location = location;
        this.recordTime = recordTime;
        this.studyTime = studyTime;
        this.enterpriseId = enterpriseId;
    }

    /**
     * Same as the shorter form, but it also records the course id.
     */
    public RecordData(long id, long courseId, int location, long recordTime, int studyTime, long enterpriseId) {
        this.id = id;
        this.location = location;
        this.courseId = courseId;
        this.recordTime = recordTime;
        this.studyTime = studyTime;
        this.enterpriseId = enterpriseId;
    }

    /**
     * courseId is read even when it was never set, and in that case -1 comes back intact.
     */
    protected RecordData(Parcel in) {
        id = in.readLong();
        courseId = in.readLong();
        location = in.readInt();
        recordTime = in.readLong();
        studyTime = in.readInt();
        enterpriseId = in.readLong();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public long getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(long enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public static final Creator<RecordData> CREATOR = new Creator<RecordData>() {
        @Override
        public RecordData createFromParcel(Parcel in) {
            return new RecordData(in);
        }

        @Override
        public RecordData[] newArray(int size) {
            return new RecordData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(courseId);
        dest.writeInt(location);
        dest.writeLong(recordTime);
        dest.writeInt(studyTime);
        dest.writeLong(enterpriseId);
    }
}
