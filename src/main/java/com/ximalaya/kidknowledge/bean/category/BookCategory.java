/*
 * BaseCategory that can pass through an Android Parcel, writing categoryId and then categoryName,
 * and reading them back in that order.
 */
package com.ximalaya.kidknowledge.bean.category;

import android.os.Parcel;
import android.os.Parcelable;

public class BookCategory extends BaseCategory implements Parcelable {

    public BookCategory(int categoryId, String categoryName) {
        super(categoryId, categoryName);
    }

    /**
     * Parcel uses this to rebuild instances through the Parcel constructor and to size arrays.
     */
    public static final Creator<BookCategory> CREATOR = new Creator<BookCategory>() {
        @Override
        public BookCategory createFromParcel(Parcel in) {
            return new BookCategory(in);
        }

        @Override
        public BookCategory[] newArray(int size) {
            return new BookCategory[size];
        }
    };

    /**
     * Reads must follow writeToParcel's order, an int then a string. The show field is not
     * carried, so a rebuilt copy has it false.
     */
    public BookCategory(Parcel in) {
        categoryId = in.readInt();
        categoryName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(categoryId);
        dest.writeString(categoryName);
    }
}
