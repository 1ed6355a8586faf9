/*
 * Shows a frameless dialog in which a sound-wave image scrolls sideways in a loop. onCreate loads
 * the drawable, and its width sets the range of the animator built in onViewCreated. The animator
 * runs from onStart to onStop, so it moves only while the dialog is started. Window focusability
 * comes from the argument set by newInstance and is applied when the dialog is built.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments.dialog

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Dialog
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment

import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.utils.dpToPxRounded

class SoundWaveDialogFragment : DialogFragment() {

    private var waveAnimator: Animator? = null
    private var waveDrawable: Drawable? = null

    // 默认声波宽度
    private val defaultSoundWaveWidth: Int by lazy { 257.dpToPxRounded() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        waveDrawable = context?.run {
            androidx.core.content.ContextCompat.getDrawable(this, R.drawable.icon_soundwave)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            R.layout.easy_create_course_dialog_sound_wave,
            container ?: FrameLayout(inflater.context),
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The scroll range is the wave width minus 150dp: an 800px drawable at density 2 gives 800
        // - 300 = 500, so scrollX goes from 0 to 500 over three seconds and then repeats.
        waveAnimator = ValueAnimator.ofInt(0, getSoundWaveWidth() - 150.dpToPxRounded())
            .apply {
                duration = 3000
                repeatCount = Animation.INFINITE
                interpolator = LinearInterpolator()
                addUpdateListener {
                    val value = it.animatedValue as? Int
                    if (value != null) {
                        // The image is looked up on every frame; once the view is gone, getView
                        // returns null and that frame is skipped.
                        getView()?.findViewById<AppCompatImageView>(R.id.appCompatImageViewSoundWave)
                            ?.scrollX = value
                    }
                }
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Set before super builds the dialog so the frameless style is in place when it is
        // created.
        this.setStyle(STYLE_NO_FRAME, 0)
        return super.onCreateDialog(savedInstanceState).apply {
            val oldFlags = this.window?.attributes?.flags ?: 0
            // A fragment built without arguments is not focusable; one with arguments but no
            // stored key is.
            val isFocusable =
                arguments != null && arguments?.getBoolean(ARG_FOCUSABLE, true) == true
            window?.attributes?.flags = if (isFocusable) {
                oldFlags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE.inv()
            } else {
                oldFlags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            }
        }
    }

    override fun onStart() {
        super.onStart()
        waveAnimator?.start()
    }

    override fun onStop() {
        super.onStop()
        // end jumps to the final value; the next onStart runs the animation again from zero.
        waveAnimator?.end()
    }


    private fun getSoundWaveWidth(): Int {
        // A drawable with no intrinsic width reports -1, and a missing drawable falls to the else
        // branch; both cases use the 257dp default.
        return if (waveDrawable?.intrinsicWidth == -1) {
            context?.run { defaultSoundWaveWidth } ?: defaultSoundWaveWidth
        } else {
            waveDrawable?.intrinsicWidth ?: defaultSoundWaveWidth
        }

    }

    companion object Factory {
        const val ARG_FOCUSABLE =
            "com.ximalaya.kidknowledge.pages.easycreatecourse.fragments.dialog.SoundWaveDialogFragment.ARG_FOCUSABLE"

        fun newInstance(isFocusable: Boolean = true): SoundWaveDialogFragment {
            return SoundWaveDialogFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_FOCUSABLE, isFocusable)
                }
            }
        }
    }
}
