/*
 * Shows a loading dialog whose image spins without end on a transparent, undimmed window. The
 * animator is created lazily the first time onStart uses it, and it is then reused for the life of
 * the fragment. onStart points it at the current view's image and starts it, and onStop cancels
 * it, so it runs only while the dialog is visible.
 */
package com.ximalaya.kidknowledge.views

import android.animation.ObjectAnimator
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import com.ximalaya.kidknowledge.R

class LoadingDialogFragment : DialogFragment() {
    private val animationDuration: Long = 1500

    /**
     * The lazy block may run when the view is absent, since view is nullable. onStart always
     * resets the target, so the view found here does not matter.
     */
    private val rotationAnimatorDelegate = lazy {
        ObjectAnimator.ofFloat(view?.findViewById<AppCompatImageView>
        (R.id.imageViewCircle), "rotation",
                0f, 359f).apply {
            duration = animationDuration
            interpolator = LinearInterpolator()
            // A repeat count of -1 means infinite repeats. Each turn takes 1500 ms at constant
            // speed.
            repeatCount = -1
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_loading, container, false)
    }

    override fun getTheme() = R.style.DialogFragment_LoadingDialog

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.setDimAmount(0f)
            window?.setBackgroundDrawableResource(R.color.transparent)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // The fragment can outlive its view, so the target is set again on each start to follow
        // any recreated image view.
        rotationAnimator.setTarget(view?.findViewById<AppCompatImageView>(R.id.imageViewCircle))
        rotationAnimator.start()
    }

    override fun onStop() {
        super.onStop()
        rotationAnimator.cancel()
    }

    /**
     * This must stay below rotationAnimatorDelegate. Properties initialize in declaration order,
     * so moving it above would delegate to a delegate that is not yet initialized.
     */
    private val rotationAnimator by rotationAnimatorDelegate
}
