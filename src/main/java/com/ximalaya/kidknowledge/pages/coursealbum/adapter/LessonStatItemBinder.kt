/*
 * Extends the audio lesson binding with a numbered order label and a tracking event that is sent
 * on every bind.
 */
package com.ximalaya.kidknowledge.pages.coursealbum.adapter

import android.util.TypedValue

import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.bean.lessson.LessonBean
import com.ximalaya.kidknowledge.pages.coursealbum.adapter.AudioLessonItemBinder.AudioLessonViewHolder
import com.ximalaya.kidknowledge.utils.ubt.UbtTracker
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager

import java.util.Locale

abstract class LessonStatItemBinder<T : LessonBean> : AudioLessonItemBinder<T>() {

    /**
     * The payload overload runs super first, so the order text and size set here come after the
     * base binding.
     */
    override fun onBindViewHolder(holder: AudioLessonViewHolder, item: T, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, item, payloads)
        holder.orderText.text = String.format(Locale.CHINA, "%d.", item.index)
        // Three-digit indices shrink the label: index 100 shows 100. at 14sp, while index 99 shows
        // 99. at 16sp.
        if (item.index > 99) {
            holder.orderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        } else {
            holder.orderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        }
        val currPage = "album"
        // isPlay is the player's global state, not whether this lesson is the one playing.
        val isPlay = XmPlayerManager.getInstance(MainApplication.getInstance()).isPlaying
        val map = mapOf(
                "classPeriodId" to item.lessonId.toString(),
                "currentCourseId" to item.courseId.toString(),
                "isPlay" to isPlay.toString(),
                "currPage" to currPage,
                "exploreType" to "0"
        )
        // This fires on every bind, including rebinds from scrolling or adapter notifications.
        UbtTracker.trackEvent(37167, map)
    }
}
