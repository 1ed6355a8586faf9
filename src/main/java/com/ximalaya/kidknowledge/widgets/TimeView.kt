/*
 * Displays and drives a sleep timer for the player, reusing the tempo layout's text view for its
 * label. TimePrefs keeps two longs in private preferences: the per-user timer length under
 * timePlayKey, and one leaver time under TIME_LEAVER that all users share. The view starts from
 * the stored leaver time. Its timePlay setter formats the label and, only while a positive leaver
 * time is stored, schedules the player to pause that many milliseconds from now.
 */
package com.ximalaya.kidknowledge.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.service.account.AccountDelegate
import com.ximalaya.kidknowledge.utils.TimeFormatUtils
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager
import kotlinx.android.synthetic.main.tempo_view_layout.*

class TimeView : ConstraintLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.tempo_view_layout, this)
        // Starts from the seconds left on a running sleep timer (the leaver time), held here in
        // milliseconds: 30 seconds left becomes 30000.
        timePlay = TimePrefs.loadLeaverTime() * 1000
    }

    /**
     * 定时关闭时长(毫秒)
     *
     */
    var timePlay: Long = 0
        set(value) {
            field = value
            // Values under 1000 ms, such as 999, divide to 0 and only show the default label.
            // 90000 ms shows 90 seconds formatted and pauses playback 90 s from now.
            if (value / 1000 > 0) {
                TimeFormatUtils.formatDuration(value / 1000).let {
                    appCompatTextViewTempo.text = it
                }
                if (TimePrefs.loadLeaverTime() > 0L) {
                    XmPlayerManager.getInstance(context).pausePlayInMillis(value + System.currentTimeMillis())
                }
            } else {
                appCompatTextViewTempo.text = "定时关闭"
            }
        }

    companion object TimePrefs {
        const val prefsName = "com.ximalaya.kidknowledge.widgets.TimeView.Tempo"
        /**
         * Computed once when TimePrefs is first used: uid 42 gives "42timePlay", no account gives
         * "nulltimePlay", and later account changes keep the first key.
         */
        private val timePlayKey = run {
            var uid: Long? = null
            (MainApplication.getInstance().getService("account") as AccountDelegate?)?.currentAccount?.userInfo?.uid?.let {
                uid = it
            }
            uid.toString() + "timePlay"
        }
        private var leaverKey = "TIME_LEAVER"
        fun saveTimePlay(timePlay: Long) {
            // A zero or negative length also clears the leaver time, and the value is still stored
            // afterwards.
            if (timePlay <= 0) {
                //删除倒计时缓存
                saveLeaverTime(0L)
            }
            val preferences = MainApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            val edit = preferences.edit()
            edit.putLong(timePlayKey, timePlay).apply()
        }


        fun saveLeaverTime(timePlay: Long) {
            val preferences = MainApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            val edit = preferences.edit()
            edit.putLong(leaverKey, timePlay).apply()
        }

        fun loadLeaverTime(): Long {
            val preferences = MainApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            return preferences.getLong(leaverKey, 0L)
        }


        fun loadTimePlay(): Long {
            val preferences = MainApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            return preferences.getLong(timePlayKey, 0L)
        }
    }
}
