/*
 * Carries one clock-in task: its ids and code, title and intro, period and condition types,
 * required learning duration, begin, end and publish times, and checked and sign-up counts, plus
 * the user's own check-in state. It implements Parcelable so it can travel in a Bundle or Intent.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order. The nested user state is not part of that sequence.
 */
package com.ximalaya.kidknowledge.pages.main.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class ClockInTaskBean implements Parcelable {

    /**
     * Neither written by writeToParcel nor read by the Parcel constructor, so an instance rebuilt
     * from a parcel has this null. UserCheckInfo is a non-static inner class, so each of its
     * instances is bound to an enclosing ClockInTaskBean.
     */
    private UserCheckInfo userCheckinInfo;
    private int checkinId;
    private String checkinCode;
    private int corpId;
    private String title;
    private String intro;
    private int periodType;
    private int conditionType;
    private int learnDuration;

    /**
     * Three longs whose unit and time zone are not fixed by this class.
     */
    private long beginTime;
    private long endTime;
    private long publishTime;
    private int checkedCount;
    /**
     * 用户报名人数
     */
    private int assignCount;


    public ClockInTaskBean() {
    }

    /**
     * Reads thirteen values in exactly the order writeToParcel writes them. A Parcel holds no
     * field names, so any field added, removed or moved must change both methods at the same
     * position. Otherwise every later value is read from the wrong slot; for example, dropping the
     * readString for checkinCode makes corpId read string bytes.
     */
    protected ClockInTaskBean(Parcel in) {
        checkinId = in.readInt();
        checkinCode = in.readString();
        corpId = in.readInt();
        title = in.readString();
        intro = in.readString();
        periodType = in.readInt();
        conditionType = in.readInt();
        learnDuration = in.readInt();
        beginTime = in.readLong();
        endTime = in.readLong();
        publishTime = in.readLong();
        checkedCount = in.readInt();
        assignCount = in.readInt();
    }

    /**
     * The Android framework finds this public static final field by the name CREATOR when
     * unparceling. newArray only allocates an array of nulls of the given size.
     */
    public static final Creator<ClockInTaskBean> CREATOR = new Creator<ClockInTaskBean>() {
        @Override
        public ClockInTaskBean createFromParcel(Parcel in) {
            return new ClockInTaskBean(in);
        }

        @Override
        public ClockInTaskBean[] newArray(int size) {
            return new ClockInTaskBean[size];
        }
    };

    public UserCheckInfo getUserCheckinInfo() {
        return userCheckinInfo;
    }

    public void setUserCheckinInfo(UserCheckInfo userCheckinInfo) {
        this.userCheckinInfo = userCheckinInfo;
    }

    public int getCheckinId() {
        return checkinId;
    }

    public void setCheckinId(int checkinId) {
        this.checkinId = checkinId;
    }

    public String getCheckinCode() {
        return checkinCode;
    }

    public void setCheckinCode(String checkinCode) {
        this.checkinCode = checkinCode;
    }

    public int getCorpId() {
        return corpId;
    }

    public void setCorpId(int corpId) {
        this.corpId = corpId;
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

    public int getPeriodType() {
        return periodType;
    }

    public void setPeriodType(int periodType) {
        this.periodType = periodType;
    }

    public int getConditionType() {
        return conditionType;
    }

    public void setConditionType(int conditionType) {
        this.conditionType = conditionType;
    }

    public int getLearnDuration() {
        return learnDuration;
    }

    public void setLearnDuration(int learnDuration) {
        this.learnDuration = learnDuration;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public int getCheckedCount() {
        return checkedCount;
    }

    public void setCheckedCount(int checkedCount) {
        this.checkedCount = checkedCount;
    }

    public int getAssignCount() {
        return assignCount;
    }

    public void setAssignCount(int assignCount) {
        this.assignCount = assignCount;
    }

    /**
     * Returns 0 because no field is a file descriptor, which is the special content this flag
     * marks.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored. The order below is the contract the Parcel constructor reads against, so
     * keep both in step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(checkinId);
        dest.writeString(checkinCode);
        dest.writeInt(corpId);
        dest.writeString(title);
        dest.writeString(intro);
        dest.writeInt(periodType);
        dest.writeInt(conditionType);
        dest.writeInt(learnDuration);
        dest.writeLong(beginTime);
        dest.writeLong(endTime);
        dest.writeLong(publishTime);
        dest.writeInt(checkedCount);
        dest.writeInt(assignCount);
    }

    /**
     * Has no Parcelable support of its own. status is a plain int whose values this code does not
     * define.
     */
    @Keep
    public class UserCheckInfo {
        private int status;
        private boolean canCheckin;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public boolean isCanCheckin() {
            return canCheckin;
        }

        public void setCanCheckin(boolean canCheckin) {
            this.canCheckin = canCheckin;
        }
    }
}
