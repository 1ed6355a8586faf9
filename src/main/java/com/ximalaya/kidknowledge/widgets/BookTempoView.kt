/*
 * Shows the current playback tempo and keeps it in step with a per-user stored value and the
 * player. At construction the stored float is read and assigned to tempoPlay. Its setter then
 * updates the label, writes the value back and pushes it to the player, so the player's tempo is
 * set as soon as the view is built.
 */
package com.ximalaya.kidknowledge.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.service.account.AccountDelegate
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager

class BookTempoView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    private object UseIdProvider : () -> Long {
        override fun invoke(): Long {
            // Falls back to 0 when the account service, current account, user info or uid is
            // missing, so every signed-out case shares the key "0".
            return (MainApplication.getInstance().getService("account") as AccountDelegate?)?.getCurrentAccount()?.userInfo?.uid ?: 0
        }
    }

    /**
     * Resolved once on first access, so the preferences key stays fixed for the view's lifetime
     * even if the account changes later.
     */
    private val useId by lazy(UseIdProvider)

    // The chosen tempo is stored per user id and applied to the player right away.
    var tempoPlay: Tempo = Tempo.NormalTempo
        set(value) {
            field = value
            findViewById<AppCompatTextView>(R.id.appCompatTextViewTempo).text = value.getShortLabel()
            context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit().putFloat(useId.toString(), tempoPlay.getTempo()).apply()
            XmPlayerManager.getInstance(context).setTempo(tempoPlay.getTempo())
        }

    companion object {
        const val SHARED_PREFS_NAME = "com.ximalaya.kidknowledge.widgets.TempoView.Tempo"
    }

    init {
        // Inflation must come before the first tempoPlay assignment, because the setter looks up
        // the label view.
        inflate(context, R.layout.book_tempo_view_layout, this)
        this.run {
            // Falls back to 1f when nothing is stored under this user's key.
            context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getFloat(useId.toString(), 1f)
        }.let { tempo ->
            tempoPlay = Tempo.TempoFactory.fromValue(tempo)
        }
    }
}
