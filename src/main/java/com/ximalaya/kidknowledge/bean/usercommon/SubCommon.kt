/*
 * A Comment that also records the user it replies to and the id of the parent comment. It can be
 * built from server JSON or restored from a Parcel. Its extra fields are written after the base
 * Comment fields and read back in that same order.
 */
package com.ximalaya.kidknowledge.bean.usercommon

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.JsonObject

class SubCommon : Comment {
    val replyTo: User?
    val parentCommentID: Long?
    var homepageH5Url: String? = null

    constructor(id: Long, from: User, description: String?, replyTime: String?, isLiked: Boolean?, canDelete: Boolean?, replyTo: User?, parentCommentID: Long?) : super(id, from, description, replyTime, isLiked, canDelete) {
        this.replyTo = replyTo
        this.parentCommentID = parentCommentID
        // Copied from the author when the object is built.
        this.homepageH5Url = from.homepageH5Url
    }

    constructor(parcel: Parcel) : super(parcel) {
        replyTo = parcel.readParcelable(User::class.java.classLoader)
        // readValue paired with writeValue lets a null parent id survive the round trip. The as?
        // cast gives null when the value read is not a Long.
        parentCommentID = parcel.readValue(Long::class.java.classLoader) as? Long
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The base fields must come first, because the Parcel constructor runs super(parcel)
        // before reading replyTo and the parent id.
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(replyTo, flags)
        parcel.writeValue(parentCommentID)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SubCommon> {
        override fun createFromParcel(parcel: Parcel): SubCommon {
            return SubCommon(parcel)
        }

        override fun newArray(size: Int): Array<SubCommon?> {
            return arrayOfNulls(size)
        }

        fun createSubUserCommenBy(jsonObject: JsonObject): SubCommon? {

            val id = jsonObject.get("commentId")?.asLong
            val description = jsonObject.get("content")?.asString
            val createTime = jsonObject.get("createTime")?.asString
            // A missing likeRel or isCanDelete defaults to false, so comments built from JSON
            // never carry null for these flags.
            val isLiked = jsonObject.get("likeRel")?.asBoolean ?: false
            val canDelete = jsonObject.get("isCanDelete")?.asBoolean ?: false
            val replyId = jsonObject.get("parentCommentId")?.asLong
            val from = jsonObject.get("user")?.asJsonObject?.let { obj -> User.createUserBy(obj) }
            val replyTo = jsonObject.get("parentUser")?.asJsonObject?.let { obj -> User.createUserBy(obj) }

            // Only the id and the author are required. For example, JSON with commentId 5 but no
            // user object yields null, while a missing parentUser or parentCommentId just leaves
            // those fields null.
            if (id != null && from != null) {
                return SubCommon(id, from, description, createTime, isLiked, canDelete, replyTo, replyId)
            } else {
                return null
            }
        }
    }
}
