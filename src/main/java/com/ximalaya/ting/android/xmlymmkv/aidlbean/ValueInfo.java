/*
 * Carries a value's type code, timestamp, extras Bundle and enabled flag across process boundaries
 * as a Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same
 * order: int, long, Bundle, then the flag as an int.
 */
package com.ximalaya.ting.android.xmlymmkv.aidlbean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ValueInfo implements Parcelable {

    private int type;
    private long timestamp;
    private Bundle extras;
    private boolean enabled;


    public ValueInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; changing one side without the
     * other shifts every later field.
     */
    public ValueInfo(Parcel parcel) {
        type = parcel.readInt();
        timestamp = parcel.readLong();
        extras = parcel.readBundle();
        // Only a stored 1 means true, matching the 1/0 encoding written by writeToParcel.
        enabled = 1 == parcel.readInt();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeLong(timestamp);
        dest.writeBundle(extras);
        dest.writeInt(enabled ? 1 : 0);
    }

    /**
     * Android unmarshals ValueInfo through this static field, which the Parcelable contract
     * requires to be named CREATOR.
     */
    public static final Parcelable.Creator<ValueInfo> CREATOR =
            new Parcelable.Creator<ValueInfo>() {

                @Override
                public ValueInfo createFromParcel(Parcel source) {
                    return new ValueInfo(source);
                }

                @Override
                public ValueInfo[] newArray(int size) {
                    return new ValueInfo[size];
                }

            };
}
