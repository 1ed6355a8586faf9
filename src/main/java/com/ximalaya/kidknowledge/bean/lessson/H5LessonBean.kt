package com.ximalaya.kidknowledge.bean.lessson

import android.os.Parcel
import android.os.Parcelable

/**
 * Adds no members, so only its type sets it apart from LessonBean. Its own CREATOR keeps that type
 * when it is parcelled.
 */
class H5LessonBean: LessonBean {
    constructor(): super()

    constructor(parcel: Parcel): super(parcel)

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<H5LessonBean> {
            override fun createFromParcel(parcel: Parcel) = H5LessonBean(parcel)

            override fun newArray(size: Int) = arrayOfNulls<H5LessonBean>(size)
        }
    }
}
