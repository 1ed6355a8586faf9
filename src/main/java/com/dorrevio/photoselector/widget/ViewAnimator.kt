/*
 * Animates views in and out through the view's property animator. show and hide move scale and
 * alpha between 0 and 1 over 800 ms, while fadeIn and slideIn move translationY to 0 or to 260 px
 * over 400 ms. Each method passes the caller's listener to the animation, so work at the end of an
 * animation, such as hiding the view, is left to the caller.
 */
package com.dorrevio.photoselector.widget

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

/**
 * Scale, alpha and translation animations for showing and hiding views.
 */
internal object ViewAnimator {

    /**
     * One decelerating curve is shared by every animation here; it keeps no per-animation state,
     * so one instance serves all views.
     */
    private val interpolator = LinearOutSlowInInterpolator()

    fun show(view: View, viewPropertyAnimatorListener: ViewPropertyAnimatorListener) {
        // The view is made visible before animating so that its growth from the current scale and
        // alpha is drawn.
        view.visibility = View.VISIBLE
        ViewCompat.animate(view)
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setDuration(800)
                .setListener(viewPropertyAnimatorListener)
                .setInterpolator(interpolator)
                .start()
    }

    /**
     * Visibility is not changed, so once scale and alpha reach 0 the view still takes its layout
     * space unless the listener hides it.
     */
    fun hide(view: View, viewPropertyAnimatorListener: ViewPropertyAnimatorListener) {
        ViewCompat.animate(view)
                .scaleX(0f)
                .scaleY(0f)
                .alpha(0f)
                .setDuration(800)
                .setInterpolator(interpolator)
                .setListener(viewPropertyAnimatorListener)
                .start()
    }

    fun fadeIn(view: View, viewPropertyAnimatorListener: ViewPropertyAnimatorListener) {
        view.visibility = View.VISIBLE
        ViewCompat.animate(view)
                .translationY(0f)
                .setDuration(400)
                .setListener(viewPropertyAnimatorListener)
                .setInterpolator(interpolator)
                .start()
    }

    fun slideIn(view: View, viewPropertyAnimatorListener: ViewPropertyAnimatorListener) {
        view.visibility = View.VISIBLE
        // The target is absolute, not an offset: the view ends 260 px below its layout position
        // wherever it started.
        ViewCompat.animate(view)
                .translationY(260f)
                .setDuration(400)
                .setInterpolator(interpolator)
                .setListener(viewPropertyAnimatorListener)
                .start()
    }

}
