/*
 * Shows a bottom-anchored dialog of six playback-speed items. It reports the item the user taps
 * through the given LiveData and keeps one item marked as selected. Construction wires the cancel
 * text and the item views, builds the AlertDialog, and marks the item that matches the speed
 * stored in preferences under the current account's uid. onClick maps the tapped view id to a
 * Tempo, posts it, closes the dialog and moves the mark. The dialog never writes the preference,
 * so each instance reads it only once.
 */
package com.ximalaya.kidknowledge.widgets

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.service.account.AccountDelegate

class ChooseTempoDialog(
    activity: Activity,
    private val liveDataTempo: androidx.lifecycle.MutableLiveData<Tempo>
) : View.OnClickListener {

    private var dialog: AlertDialog

    /**
     * Inflated without a parent because the AlertDialog supplies the container through setView.
     */
    val rootView: View = LayoutInflater.from(activity).inflate(R.layout.tempo_change_dialog_layout, null)

    /**
     * Lazy, so the account service is first queried when init reads the preferences. A missing
     * service, account or user info yields 0, which makes "0" the preference key.
     */
    private val userId: Long by lazy {
        (MainApplication.getInstance().getService("account") as AccountDelegate?)
            ?.getCurrentAccount()?.userInfo?.uid ?: 0L
    }

    var tempoViews: Array<ChooseTempoItemView>

    init {
        rootView.findViewById<AppCompatTextView>(R.id.appTextViewCancel)
            .setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        dismiss()
                    }
                })
        // Listed from slowest to fastest speed, but onClick and the initial selection match
        // entries by view id, not by index.
        tempoViews = arrayOf(
            rootView.findViewById(R.id.chooseTempoItemViewHalfTempo),
            rootView.findViewById(R.id.chooseTempoItemViewThreeQuarters),
            rootView.findViewById(R.id.chooseTempoItemViewNormalTempo),
            rootView.findViewById(R.id.chooseTempoItemViewOneAndOneQuarterTempo),
            rootView.findViewById(R.id.chooseTempoItemViewOneAndHalfTempo),
            rootView.findViewById(R.id.chooseTempoItemViewDoubleTempo)
        )
        // The dialog itself is the listener for every speed item, so all taps are handled in
        // onClick.
        tempoViews.forEach {
            it.setOnClickListener(this)
        }
        dialog = AlertDialog.Builder(activity)
            .setView(rootView)
            .setCancelable(true)
            .create()

        // 按用户保存的倍速标记当前选中项
        activity.getSharedPreferences(
            "com.ximalaya.kidknowledge.widgets.TempoView.Tempo",
            Context.MODE_PRIVATE
        ).getFloat(userId.toString(), 1f).apply {
            tempoViews.forEach {
                // Example: a stored 1.5f resolves to OneAndHalfTempo, whose item id matches only
                // the 1.5x view. An absent or unknown value falls back to 1f and the normal item.
                it.setTempoSelected(it.id == Tempo.fromValue(this).getTempoItemId())
            }
        }
    }

    fun show() {
        dialog.show()
        dialog.window?.run {
            setBackgroundDrawableResource(android.R.color.transparent)
            setGravity(Gravity.BOTTOM)
            // Width is changed on the window's current params and then reassigned, because editing
            // the params object alone does not apply it to the window.
            attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes = attributes
        }
    }

    fun dismiss() {
        dialog.dismiss()
    }

    /**
     * A null view or an id outside the six items falls through the when and changes nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.chooseTempoItemViewHalfTempo -> {
                liveDataTempo.setValue(Tempo.HalfTempo)
                dismiss()
                // The mark is moved here because the instance keeps its views between shows and
                // does not reread the preference.
                tempoViews.forEach {
                    it.setTempoSelected(it.id == R.id.chooseTempoItemViewHalfTempo)
                }
            }
            R.id.chooseTempoItemViewThreeQuarters -> {
                liveDataTempo.setValue(Tempo.ThreeQuarterTempo)
                dismiss()
                tempoViews.forEach {
                    it.setTempoSelected(it.id == R.id.chooseTempoItemViewThreeQuarters)
                }
            }
            R.id.chooseTempoItemViewNormalTempo -> {
                liveDataTempo.setValue(Tempo.NormalTempo)
                dismiss()
                tempoViews.forEach {
                    it.setTempoSelected(it.id == R.id.chooseTempoItemViewNormalTempo)
                }
            }
            R.id.chooseTempoItemViewOneAndOneQuarterTempo -> {
                liveDataTempo.setValue(Tempo.OneAndOneQuarterTempo)
                dismiss()
                tempoViews.forEach {
                    it.setTempoSelected(it.id == R.id.chooseTempoItemViewOneAndOneQuarterTempo)
                }
            }
            R.id.chooseTempoItemViewOneAndHalfTempo -> {
                liveDataTempo.setValue(Tempo.OneAndHalfTempo)
                dismiss()
                tempoViews.forEach {
                    it.setTempoSelected(it.id == R.id.chooseTempoItemViewOneAndHalfTempo)
                }
            }
            R.id.chooseTempoItemViewDoubleTempo -> {
                liveDataTempo.setValue(Tempo.DoubleTempo)
                dismiss()
                tempoViews.forEach {
                    it.setTempoSelected(it.id == R.id.chooseTempoItemViewDoubleTempo)
                }
            }
        }
    }
}
