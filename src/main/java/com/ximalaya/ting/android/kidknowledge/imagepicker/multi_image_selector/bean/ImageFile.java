/*
 * Holds one picture's path, name and time and carries them between components as a Parcelable.
 * Equality and hash use the path alone, so name and time never affect set or map lookups. Parcel
 * order is path, name, time.
 */
package com.ximalaya.ting.android.kidknowledge.imagepicker.multi_image_selector.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One picture on the device or at an address: its path and display name. Two entries with the same
 * path are the same picture.
 */
public class ImageFile implements Parcelable {
    private String path;
    private String name;
    private long time;

    public ImageFile() {
    }

    public ImageFile(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other shifts every field.
     */
    protected ImageFile(Parcel in) {
        path = in.readString();
        name = in.readString();
        time = in.readLong();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageFile)) {
            return false;
        }
        // TextUtils.equals treats two null paths as equal, so two entries without a path count as
        // the same picture.
        return TextUtils.equals(path, ((ImageFile) o).path);
    }

    @Override
    public int hashCode() {
        // A null path hashes to 0, which keeps hashCode consistent with equals when both paths are
        // null.
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageFile> CREATOR = new Creator<ImageFile>() {
        @Override
        public ImageFile createFromParcel(Parcel in) {
            return new ImageFile(in);
        }

        @Override
        public ImageFile[] newArray(int size) {
            return new ImageFile[size];
        }
    };
}
