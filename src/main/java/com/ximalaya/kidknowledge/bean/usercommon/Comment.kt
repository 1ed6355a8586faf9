/*
 * Abstract Parcelable base for a comment, holding its id, author, text, reply time, and nullable
 * liked and deletable flags. writeToParcel writes these fields in a fixed order, and the Parcel
 * constructor reads them back in that same order. Subclasses append their own fields after these.
 * delete asks the server to remove this comment from a given resource and turns the server's
 * answer into a Boolean.
 */
package com.ximalaya.kidknowledge.bean.usercommon

import android.os.Parcel
import android.os.Parcelable

import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.utils.readBoolean as readNullableBoolean
import com.ximalaya.kidknowledge.utils.writeBoolean as writeNullableBoolean

import io.reactivex.Single

abstract class Comment(val id: Long, val from: User, val description: String?, val replyTime: String?, var isLiked: Boolean?, val canDelete: Boolean?) : Parcelable {

    /**
     * The read order must match writeToParcel field for field. Nullable Booleans go through the
     * imported helpers so that a null flag is read back as null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readParcelable(User::class.java.classLoader),
            parcel.readString(),
            parcel.readString(),
            parcel.readNullableBoolean(),
            parcel.readNullableBoolean())

    /**
     * Any subclass that overrides this must call it first, because the subclass constructor reads
     * the base fields before its own.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int): Unit = parcel.run {
        writeLong(id)
        writeParcelable(from, flags)
        writeString(description)
        writeString(replyTime)
        writeNullableBoolean(isLiked)
        writeNullableBoolean(canDelete)
    }

    override fun describeContents() = 0

    // The server answers with "ret" == 0 when the comment was deleted
    fun delete(resourceId: Long, sourceType: ResourceType): Single<Boolean> = QxtRetrofitManager.instance.serverApi
            .deleteComment(sourceType.value, resourceId, id)
            .flatMap { jsonObject ->
                Single.just(jsonObject.get("ret")?.asInt == 0)
            }
}
