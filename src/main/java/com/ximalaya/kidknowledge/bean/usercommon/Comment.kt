package com.ximalaya.kidknowledge.bean.usercommon

import android.os.Parcel
import android.os.Parcelable

import com.ximalaya.kidknowledge.network.CommonRetrofitManager
import com.ximalaya.kidknowledge.utils.ParcelBooleanUtils

import io.reactivex.Single

abstract class Comment(val id: Long, val from: User, val description: String?, val replyTime: String?, var isLiked: Boolean?, val canDelete: Boolean?) : Parcelable {

    /**
     * Reads fields in the same order writeToParcel writes them; subclasses read their own fields
     * after these, so this order cannot change alone.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readParcelable(User::class.java.classLoader),
            parcel.readString(),
            parcel.readString(),
            ParcelBooleanUtils.readBoolean(parcel),
            ParcelBooleanUtils.readBoolean(parcel))

    /**
     * Write order must match the Parcel constructor; SubCommon appends its fields after these.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeLong(id)
        writeParcelable(from, flags)
        writeString(description)
        writeString(replyTime)
        ParcelBooleanUtils.writeBoolean(parcel, isLiked)
        ParcelBooleanUtils.writeBoolean(parcel, canDelete)
    }

    override fun describeContents() = 0

    // The server answers with "ret" == 0 when the comment was deleted
    fun delete(resourceId: Long, sourceType: ResourceType): Single<Boolean> = CommonRetrofitManager.instance.api
            .deleteComment(sourceType.value, resourceId, id)
            .a { jsonObject ->
                Single.just(jsonObject.get("ret")?.asInt == 0)
            }
}
