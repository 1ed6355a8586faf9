/*
 * Checks whether a stored content record is the sound that the shared XmPlayerManager player is
 * playing now. If the player is not playing, the answer is false. Otherwise the current sound's
 * kind selects the contentType it must have, and its dataId must equal realContentId.
 */
package com.ximalaya.kidknowledge.storage.dao

import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager

// 记录播放记录/暂停记录
class PlaybackRecord(var playId: Int?, var record: ContentItem) {

    fun isRecordPlaying(): Boolean {

        // This gets the player singleton, using the application as context.
        val xmPlayerManager = XmPlayerManager.getInstance(MainApplication.getInstance())
        return if (!xmPlayerManager.isPlaying) {
            false
        } else {
            // currSound may be null. Its kind is then null, which leads to the else branch and
            // returns false.
            val currSound = xmPlayerManager.currSound

            // 分析对应的播放时类型
            when (currSound?.kind) {
                "lesson" -> {
                    // A match needs both the kind's contentType value and dataId equal to realContentId
                    // as a Long.
                    if (record.contentType == 10 && currSound.dataId == record.realContentId.toLong())
                        true
                    else false
                }

                "book" -> {
                    // Example: kind "book", contentType 12 and realContentId 345 return true only
                    // when dataId is 345L.
                    if (record.contentType == 12
                        && currSound.dataId == record.realContentId.toLong()
                    )
                        true
                    else false
                }
                else -> {
                    // Any other kind, including null, counts as not playing this record.
                    false
                }
            }
        }
    }
}
