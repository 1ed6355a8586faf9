/*
 * Shows the playback speed and keeps it per user in private shared preferences, keyed by the user
 * id as a string. Construction reads the stored float for that user, 1.0 when absent, and assigns
 * it to tempoPlay. The tempoPlay setter updates the label, writes the value back and applies it to
 * the player, so just creating the view re-applies the saved speed.
 */
package com.ximalaya.kidknowledge.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.service.account.AccountDelegate
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager
import kotlinx.android.synthetic.main.tempo_view_layout.*

/**
 * 音频播放倍速，按用户保存
 *
 */
class TempoView : ConstraintLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.tempo_view_layout, this)
        val preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        val tempo = preferences.getFloat(getUseId().toString(), 1.0f)
        tempoPlay = Tempo.TempoFactory.fromValue(tempo)
    }

    // Resolved once per view on first use, so a view keeps the uid it first saw; with no account
    // the key is "0".
    private val userIdLazy by lazy(TempoUserIdFunction)

    private fun getUseId() = userIdLazy

    private object TempoUserIdFunction : () -> Long {
        override fun invoke(): Long {
            (MainApplication.getInstance().getService("account") as AccountDelegate?)?.apply {
                val currentAccount = currentAccount
                currentAccount?.let {
                    return it.userInfo?.uid ?: 0L
                }
            }
            return 0L
        }
    }

    /**
     * 当前倍速，设置时保存并应用到播放器
     *
     */
    var tempoPlay: Tempo = Tempo.NormalTempo
        set(value) {
            field = value
            appCompatTextViewTempo.text = value.getShortLabel()
            val preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            val edit = preferences.edit()
            // apply() writes asynchronously; the value saved is the same one just passed to the
            // player.
            edit.putFloat(getUseId().toString(), tempoPlay.getTempo()).apply()
            XmPlayerManager.getInstance(context).setTempo(tempoPlay.getTempo())
        }

    companion object {
        const val prefsName = "com.ximalaya.kidknowledge.widgets.TempoView.Tempo"
    }
}
