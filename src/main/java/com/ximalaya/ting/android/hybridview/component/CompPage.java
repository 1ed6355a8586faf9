package com.ximalaya.ting.android.hybridview.component;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;

/**
 * One page of an offline component: an entry of "pages" in the component's config.json,
 * {"id": "...", "path": "index.html", "login": 0|1}; its file lies under the version dir.
 */
public class CompPage implements Parcelable {

    private final String id;
    private final String path;
    private final boolean loginRequired;
    private final String versionDir;

    public CompPage(JSONObject json, String versionDir) {
        id = json.optString("id");
        path = json.optString("path");
        // Only a login value of exactly 1 marks the page as needing login, so a missing key
        // (defaulting to 0) or a 2 both read as not required.
        loginRequired = json.optInt("login", 0) == 1;
        this.versionDir = versionDir;
    }

    /**
     * Fields are read in the order writeToParcel writes them: id, path, login flag as an int,
     * versionDir. Changing one side without the other mixes up the fields.
     */
    protected CompPage(Parcel in) {
        id = in.readString();
        path = in.readString();
        loginRequired = in.readInt() == 1;
        versionDir = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        // Example: versionDir "/data/c/1.0" and path "index.html" give "/data/c/1.0/index.html"
        // where the separator is '/'.
        return versionDir + File.separator + path;
    }

    public String getUrl() {
        return "file://" + getPath();
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }

    /** The page's file is on disk. */
    public boolean isAvailable() {
        // The empty checks run first, so a missing dir or path gives false without touching the
        // disk, and a path naming a directory also gives false.
        return !TextUtils.isEmpty(versionDir) && !TextUtils.isEmpty(path) && new File(getPath()).isFile();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(path);
        dest.writeInt(loginRequired ? 1 : 0);
        dest.writeString(versionDir);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CompPage> CREATOR = new Creator<CompPage>() {
        @Override
        public CompPage createFromParcel(Parcel in) {
            return new CompPage(in);
        }

        @Override
        public CompPage[] newArray(int size) {
            return new CompPage[size];
        }
    };
}
