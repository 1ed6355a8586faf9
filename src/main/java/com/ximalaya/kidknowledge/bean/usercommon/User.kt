/*
 * Parcelable user with a name, an id, an avatar URL and a homepage URL. writeToParcel writes these
 * in the same order the Parcel constructor reads them. createUserBy builds a User from server
 * JSON, filling defaults for missing keys.
 */
package com.ximalaya.kidknowledge.bean.usercommon

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.JsonObject

class User(val name: String, val id: Long, val profilePhotoUrl: String?, val homepageH5Url: String?) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readLong(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeLong(id)
        parcel.writeString(profilePhotoUrl)
        parcel.writeString(homepageH5Url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }

        /**
         * Despite the nullable return type, this builds a User whenever parsing succeeds. A
         * missing nickname gives "" and a missing uid gives -1, so callers' null checks on the
         * result do not filter out incomplete entries.
         */
        fun createUserBy(jsonObject: JsonObject): User? {

            val homepageUrl = jsonObject.get("homepageH5Url")?.asString
            val name = jsonObject.get("nickname")?.asString
            val userId = jsonObject.get("uid")?.asLong
            val profilePhotoUrl = jsonObject.get("avatar")?.asString

                return User(name ?: "",
                        userId ?: -1,
                        profilePhotoUrl,
                        homepageUrl)

        }
    }
}
