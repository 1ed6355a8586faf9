/*
 * Carries an authorization result code and message, plus an IP message, and can move between
 * Android components as a Parcelable. Only authCode and authMsg go into the parcel, written int
 * first and then string. The Parcel constructor reads them back in that same order, so the writer
 * and the reader must change together.
 */
package com.ximalaya.kidknowledge.bean.common;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthInfo implements Parcelable {

    public String ipMsg;
    /**
     * Starts at -5007 until a setter or the parcel constructor replaces it.
     */
    public int authCode = -5007;
    public String authMsg;

    public AuthInfo() {
    }

    public String getIpMsg() {
        return ipMsg;
    }

    public void setIpMsg(String ipMsg) {
        this.ipMsg = ipMsg;
    }

    public int getAuthCode() {
        return authCode;
    }

    public void setAuthCode(int authCode) {
        this.authCode = authCode;
    }

    public String getAuthMsg() {
        return authMsg;
    }

    public void setAuthMsg(String authMsg) {
        this.authMsg = authMsg;
    }

    public static final Creator<AuthInfo> CREATOR = new Creator<AuthInfo>() {
        @Override
        public AuthInfo createFromParcel(Parcel parcel) {
            return new AuthInfo(parcel);
        }

        @Override
        public AuthInfo[] newArray(int i) {
            return new AuthInfo[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeInt(authCode);
        parcel.writeString(authMsg);
    }

    public AuthInfo(Parcel in) {

        authCode = in.readInt();
        authMsg = in.readString();
    }
}
