/*
 * Holds how many users liked something, together with a list of some of those users. It can be
 * built from server JSON or from a Parcel. The count setter clamps negative values, so totalCount
 * is never below zero.
 */
package com.ximalaya.kidknowledge.bean.usercommon

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.JsonObject

class LikeInfo(var likedBy: MutableList<User>, totalCount: Int) : Parcelable {
    var totalCount = 0
        set(value) {
            // A negative count becomes 0. For example, a count of -3 is stored as 0, while a count
            // of 7 stays 7.
            field = if (value < 0) 0 else value
        }

    /**
     * The constructor argument is passed through the setter here so that clamping also applies at
     * construction.
     */
    init {
        this.totalCount = totalCount
    }

    /**
     * If the parcel has no list, the constructor receives an empty list instead.
     */
    constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(User.CREATOR) ?: arrayListOf(),
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(likedBy)
        parcel.writeInt(totalCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LikeInfo> {
        override fun createFromParcel(parcel: Parcel): LikeInfo {
            return LikeInfo(parcel)
        }

        override fun newArray(size: Int): Array<LikeInfo?> {
            return arrayOfNulls(size)
        }

        fun createLikeInfoBy(jsonObject: JsonObject): LikeInfo {
            // A missing likedCount gives 0.
            val totalCount = jsonObject.get("likedCount")?.asInt ?: 0
            // Entries for which createUserBy returns null are dropped. A missing likeUsers array
            // yields an empty list.
            val likedBy = jsonObject.get("likeUsers")?.asJsonArray?.mapNotNull { element ->
                User.createUserBy(element.asJsonObject)
            } ?: emptyList()

            return LikeInfo(likedBy.toMutableList(), totalCount)
        }
    }
}
