/*
 * Wraps a UserInfo and converts it to and from Gson JSON. It can be built from JSON text, a bean,
 * a UserInfo or a Parcel. Login means a non-null UserInfo whose uid is above zero, and the same
 * test decides whether writeToParcel includes the JSON. equals compares the JSON produced by
 * toString, so two accounts are equal when their UserInfo serializes to the same text.
 */
package com.ximalaya.kidknowledge.service.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonParseException;
import com.ximalaya.kidknowledge.bean.user.UserInfo;
import com.ximalaya.kidknowledge.bean.user.UserInfoBean;
import com.ximalaya.kidknowledge.utils.json.JsonHelper;
import com.ximalaya.ting.android.kidknowledge.account.Account2;
import com.ximalaya.ting.android.kidknowledge.router.annotations.NoProguard;

public class Account implements Parcelable, Account2, NoProguard {

    private UserInfo userInfo;

    public Account(String json) throws AccountException {
        // Text that does not parse as a UserInfo (IllegalStateException or Gson's JsonParseException)
        // is turned into AccountException. Any other runtime exception passes straight through.
        try {
            this.userInfo = JsonHelper.getGson().fromJson(json, UserInfo.class);
        } catch (IllegalStateException | JsonParseException e) {
            e.printStackTrace();
            throw new AccountException("用户对象初始化失败");
        }
    }

    public Account(UserInfoBean userInfoBean) {
        this(userInfoBean.data);
    }

    public Account(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Reads the format writeToParcel produces: a flag of 1 followed by the JSON string, or any
     * other flag with nothing after it, which leaves userInfo null.
     */
    private Account(Parcel source) {
        if (source.readInt() == 1) {
            String data = source.readString();
            this.userInfo = JsonHelper.getGson().fromJson(data, UserInfo.class);
        }
    }

    @Override
    public String toString() {
        // Gson writes a null userInfo as the text "null", so all accounts without user info
        // compare equal.
        return JsonHelper.getGson().toJson(userInfo);
    }

    @Override
    public boolean isLogin() {
        // A uid of 0 or below counts as logged out even when userInfo is set.
        return (userInfo != null && userInfo.uid > 0);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Account)) {
            return false;
        }
        Account anotherAccount = (Account) o;
        return toString().equals(anotherAccount.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A UserInfo with uid 0 writes flag 0 and no JSON, so after a parcel round trip it arrives
        // with a null userInfo.
        dest.writeInt(isLogin() ? 1 : 0);
        if (isLogin()) {
            dest.writeString(JsonHelper.getGson().toJson(userInfo));
        }
    }

    public static final Creator<Account> CREATOR = new Creator<Account>() {

        public Account[] newAccountArray(int i) {
            // Negative sizes are clamped to an empty array instead of throwing.
            return new Account[Math.max(i, 0)];
        }

        public Account fromParcel(Parcel parcel) {
            return new Account(parcel);
        }

        // This is the entry point the Parcelable framework calls; it delegates to the private
        // Parcel constructor.
        public Account createFromParcel(Parcel parcel) {
            return fromParcel(parcel);
        }

        public Account[] newArray(int i) {
            return newAccountArray(i);
        }
    };

    /**
     * As a non-static inner class, each instance needs an enclosing Account; the JSON constructor
     * creates one on its own instance.
     */
    public class AccountException extends Exception {

        public AccountException() {
        }

        public AccountException(String message) {
            super(message);
        }

        public AccountException(String message, Throwable cause) {
            super(message, cause);
        }

        public AccountException(Throwable cause) {
            super(cause);
        }

        protected AccountException(String message, Throwable cause, boolean enableSuppression,
                boolean writableStackTrace) {
            super(message, cause, enableSuppression, writableStackTrace);
        }
    }
}
