/*
 * Holds one speaker entry (an id, four text fields and two flags) and carries it across Android
 * component or process boundaries as a Parcel. Setters return the same instance, so calls can be
 * chained on one object. writeToParcel writes the seven fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.ximalaya.ting.android.opensdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class SoundFilterBean implements Parcelable {

    private int speakerId;
    private String speakerName;
    private String speakerDomain;
    private String speakerVariant;
    private String speakerAvatar;
    private boolean probation; // if speaker is probation
    private boolean isSelected;

    public int getSpeakerId() {
        return speakerId;
    }

    /**
     * Returns this rather than void so a caller can chain setters, as in new
     * SoundFilterBean().setSpeakerId(3).setSpeakerName(name).
     */
    public SoundFilterBean setSpeakerId(int speakerId) {
        this.speakerId = speakerId;
        return this;
    }

    public String getSpeakerName() {
        return speakerName;
    }

    public SoundFilterBean setSpeakerName(String speakerName) {
        this.speakerName = speakerName;
        return this;
    }

    public String getSpeakerDomain() {
        return speakerDomain;
    }

    public SoundFilterBean setSpeakerDomain(String speakerDomain) {
        this.speakerDomain = speakerDomain;
        return this;
    }

    public String getSpeakerVariant() {
        return speakerVariant;
    }

    public SoundFilterBean setSpeakerVariant(String speakerVariant) {
        this.speakerVariant = speakerVariant;
        return this;
    }

    public String getSpeakerAvatar() {
        return speakerAvatar;
    }

    public SoundFilterBean setSpeakerAvatar(String speakerAvatar) {
        this.speakerAvatar = speakerAvatar;
        return this;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean getProbation() {
        return probation;
    }

    public SoundFilterBean setProbation(boolean probation) {
        this.probation = probation;
        return this;
    }

    public SoundFilterBean setSelected(boolean selected) {
        isSelected = selected;
        return this;
    }

    public SoundFilterBean() {
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added, removed or reordered here must change the same way in the Parcel
        // constructor, or every later value is read into the wrong field.
        dest.writeInt(this.speakerId);
        dest.writeString(this.speakerName);
        dest.writeString(this.speakerDomain);
        dest.writeString(this.speakerVariant);
        dest.writeString(this.speakerAvatar);
        // Parcel has no boolean write here, so each flag is stored as one byte, 1 for true and 0
        // for false.
        dest.writeByte(this.probation ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    protected SoundFilterBean(Parcel in) {
        this.speakerId = in.readInt();
        this.speakerName = in.readString();
        this.speakerDomain = in.readString();
        this.speakerVariant = in.readString();
        this.speakerAvatar = in.readString();
        // Any nonzero byte counts as true, matching the 1/0 written above.
        this.probation = in.readByte() != 0;
        this.isSelected = in.readByte() != 0;
    }

    /**
     * Android uses this static field to rebuild the bean and arrays of it when unparcelling.
     */
    public static final Creator<SoundFilterBean> CREATOR = new Creator<SoundFilterBean>() {
        @Override
        public SoundFilterBean createFromParcel(Parcel source) {
            return new SoundFilterBean(source);
        }

        @Override
        public SoundFilterBean[] newArray(int size) {
            return new SoundFilterBean[size];
        }
    };

}
