/*
 * Parcelable category with a tag id and name, written as an int then a string; the parcel
 * constructor must read them in that order.
 */
package com.ximalaya.kidknowledge.bean.category

import android.os.Parcel
import android.os.Parcelable

class InnerCourseCategory(var tagId: Int?, var name: String?) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeInt cannot take null, so a null tagId goes out as -1 and reads back as -1.
        dest?.writeInt(tagId ?: -1)
        dest?.writeString(name)
    }

    override fun describeContents() = 0

    constructor(source: Parcel) : this(source.readInt(), source.readString())

    companion object CREATOR : Parcelable.Creator<InnerCourseCategory> {
        override fun createFromParcel(source: Parcel): InnerCourseCategory = InnerCourseCategory(source)

        override fun newArray(size: Int): Array<InnerCourseCategory?> = arrayOfNulls(size)
    }
}
