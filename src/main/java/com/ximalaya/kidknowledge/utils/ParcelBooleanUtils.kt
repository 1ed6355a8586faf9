/*
 * Writes and reads a nullable Boolean as one byte: 1 for true, 0 for false, -1 for null; reads
 * must follow the same order as the writes.
 */
package com.ximalaya.kidknowledge.utils

import android.os.Parcel

/**
 * 序列化nullable boolean。
 */
fun Parcel.writeBoolean(value: Boolean?) {
    when(value){
        true ->
            writeByte(1)
        false ->
            writeByte(0)
        null ->
            writeByte((-1).toByte())
    }
}

/**
 * 反序列化boolean
 */
fun Parcel.readBoolean():Boolean? = when(readByte()){
    (-1).toByte() -> null
    // Any byte other than -1 and 0 reads back as true.
    0.toByte() -> false
    else -> true
}
