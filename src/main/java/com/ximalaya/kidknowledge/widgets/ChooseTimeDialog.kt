/*
 * Presents a bottom-anchored dialog of seven timer items and turns a tap on one into a string
 * published to the caller's MutableLiveData plus a stored value. The value read back through
 * TimeView.loadTimePlay decides, via getItemIdForTempo, which item is marked selected, both at
 * construction and on each showDialog. Clicks all route through onClick, which publishes, stores,
 * dismisses and re-marks the selection.
 */
package com.ximalaya.kidknowledge.widgets

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.MutableLiveData
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.utils.DataCleaner
import java.util.regex.Pattern

/**
 * liveDataTempo belongs to the caller, which observes it; this class only writes it with setValue
 * from click callbacks, which run on the main thread as setValue requires.
 */
class ChooseTimeDialog(activity: Activity, private val liveDataTempo: MutableLiveData<String>) : View.OnClickListener {

    val rootView: View = LayoutInflater.from(activity).inflate(R.layout.time_change_dialog_layout, null)

    private var dialog: AlertDialog = AlertDialog.Builder(activity)
            .setView(rootView)
            .setCancelable(true)
            .create()

    /**
     * Each selection loop sets true on just the item whose id matches, so any item onClick handles
     * must be in this array or it would keep its old selection state.
     */
    var timeItems: Array<ChooseTimeItemView> = arrayOf(
            rootView.findViewById(R.id.chooseTempoItemViewHalfTempo),
            rootView.findViewById(R.id.chooseTempoItemClose),
            rootView.findViewById(R.id.chooseTempoItemViewThreeQuarters),
            rootView.findViewById(R.id.chooseTempoItemViewNormalTempo),
            rootView.findViewById(R.id.ctvThreeTimes),
            rootView.findViewById(R.id.ctvTwoTimes),
            rootView.findViewById(R.id.ctvCurrent))

    init {
        rootView.findViewById<AppCompatTextView>(R.id.appTextViewCancel).setOnClickListener {
            dismissDialog() }

        timeItems.forEach { it.setOnClickListener(this) }
        val currentTime = TimeView.loadTimePlay()
        for (item in timeItems) {
            // Marks the item for the stored value, e.g. 30 selects the ThreeQuarters item; a value
            // getItemIdForTempo does not list, such as 45, falls back to the Close item.
            item.setTempoSelected(item.id == getItemIdForTempo(currentTime))
        }
        // The custom input row starts hidden and this class never makes it visible.
        rootView.findViewById<LinearLayout>(R.id.customView).visibility = View.GONE
    }

    fun isDigitsOnly(str: String?): Boolean {
        val pattern = Pattern.compile("[0-9]*")
        val matcher = pattern.matcher(str)
        return matcher.matches()
    }

    /**
     * Maps a stored value to an item id: -3, -2 and -1 to the three ctv items, 15, 30 and 60 to
     * their matching items, and anything else, including 0, to the Close item.
     */
    fun getItemIdForTempo(tempo: Long): Int {
        return when (tempo) {
            -3L -> rootView.findViewById<ChooseTimeItemView>(R.id.ctvThreeTimes).id
            -2L -> rootView.findViewById<ChooseTimeItemView>(R.id.ctvTwoTimes).id
            -1L -> rootView.findViewById<ChooseTimeItemView>(R.id.ctvCurrent).id
            15L -> rootView.findViewById<ChooseTimeItemView>(R.id.chooseTempoItemViewHalfTempo).id
            30L -> rootView.findViewById<ChooseTimeItemView>(R.id.chooseTempoItemViewThreeQuarters).id
            60L -> rootView.findViewById<ChooseTimeItemView>(R.id.chooseTempoItemViewNormalTempo).id
            else -> rootView.findViewById<ChooseTimeItemView>(R.id.chooseTempoItemClose).id
        }
    }

    fun showDialog() {
        // The window is configured after show(); bottom gravity with MATCH_PARENT width stretches
        // the dialog along the bottom edge, and the transparent background leaves only the
        // layout's own drawing.
        dialog.show()

        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.setGravity(Gravity.BOTTOM)
            val paramsTemp = window.attributes
            if (paramsTemp != null) {
                paramsTemp.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
            // Reassigning attributes is what applies the changed width to the window.
            window.attributes = paramsTemp
        }
        // Re-reads the stored value so reopening reflects values saved since construction or the
        // last show.
        val currentTime = TimeView.loadTimePlay()
        for (item in timeItems) {
            item.setTempoSelected(item.id == getItemIdForTempo(currentTime))

        }
    }

    fun dismissDialog() {
        dialog.dismiss()
    }

    /**
     * Each branch publishes a string, stores the matching number, dismisses, then leaves only the
     * tapped item selected; the ctv branches publish the companion keys, the others digits such as
     * "15".
     */
    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            R.id.ctvThreeTimes -> {
                liveDataTempo.setValue(keyThreeTimes)
                TimeView.saveTimePlay(-3L)
                dismissDialog()
                for (child in timeItems) {
                    child.setTempoSelected(child.id == R.id.ctvThreeTimes)
                }

            }

            R.id.ctvTwoTimes -> {

                liveDataTempo.setValue(keyTwoTimes)
                TimeView.saveTimePlay(-2L)
                dismissDialog()
                for (child in timeItems) {
                    child.setTempoSelected(child.id == R.id.ctvTwoTimes)
                }
            }

            R.id.ctvCurrent -> {

                liveDataTempo.setValue(keyCurrent)
                TimeView.saveTimePlay(-1L)
                dismissDialog()
                for (child in timeItems) {
                    child.setTempoSelected(child.id == R.id.ctvCurrent)
                }
            }

            R.id.chooseTempoItemClose -> {
                // Unlike the other branches, Close writes 0 through DataCleaner instead of
                // TimeView and updates the selection before dismissing; v is non-null here because
                // its id matched.
                liveDataTempo.setValue("0")
                DataCleaner.getInstance(v!!.context).setTimerValue(0L)
                for (child in timeItems) {
                    child.setTempoSelected(child.id == R.id.chooseTempoItemClose)
                }
                dismissDialog()

            }

            R.id.chooseTempoItemViewHalfTempo -> {
                liveDataTempo.setValue("15")
                TimeView.saveTimePlay(15L)
                dismissDialog()
                for (child in timeItems) {
                    child.setTempoSelected(child.id == R.id.chooseTempoItemViewHalfTempo)
                }
            }

            R.id.chooseTempoItemViewNormalTempo -> {
                liveDataTempo.setValue("60")
                TimeView.saveTimePlay(60L)
                dismissDialog()
                for (child in timeItems) {
                    child.setTempoSelected(child.id == R.id.chooseTempoItemViewNormalTempo)
                }
            }

            R.id.chooseTempoItemViewThreeQuarters -> {
                liveDataTempo.setValue("30")
                TimeView.saveTimePlay(30L)
                dismissDialog()
                for (child in timeItems) {
                    child.setTempoSelected(child.id == R.id.chooseTempoItemViewThreeQuarters)
                }
            }

        }
    }

    // Applies the duration typed into the custom input field when it holds only digits.
    private class CustomSumClickListener internal constructor(private val chooseTimeDialog: ChooseTimeDialog) : View.OnClickListener {

        /**
         * Publishes the field's raw text and stores 1 only when it passes isDigitsOnly; the dialog
         * is dismissed either way.
         */
        override fun onClick(v: View?) {
            val customSum = chooseTimeDialog.rootView.findViewById<EditText>(R.id.customSum)
            if (chooseTimeDialog.isDigitsOnly(customSum.text.toString())){
                chooseTimeDialog.liveDataTempo.setValue(chooseTimeDialog.rootView.findViewById<EditText>(R.id.customSum).text.toString())
                TimeView.saveTimePlay(1)
            }
            chooseTimeDialog.dismissDialog()
        }
    }

    companion object {

        /**
         * Strings published for the -3, -2 and -1 items; as vars, changing one alters what later
         * clicks publish.
         */
        var keyThreeTimes = "-3L"
        var keyTwoTimes = "-2L"
        var keyCurrent = "-1L"
    }
}
