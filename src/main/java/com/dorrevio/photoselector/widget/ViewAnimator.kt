package com.dorrevio.photoselector.widget

import android.view.View
import android.view.animation.Interpolator
import androidx.core.m.ae
import androidx.core.m.aj
import androidx.interpolator.a.a.c

/**
 * Scale, alpha and translation animations for showing and hiding views.
 */
internal object ViewAnimator {

    /**
     * One interpolator instance is shared by every animation started from this object.
     */
    private val interpolator = c()

    fun show(view: View, viewPropertyAnimatorListener: aj) {
        // The view is made visible before the animation starts so the change can be seen. hide()
        // does not reset visibility, so the view stays VISIBLE afterwards.
        view.visibility = View.VISIBLE
        ae.F(view)
                .k(1f)
                .m(1f)
                .a(1f)
                .a(800)
                .a(viewPropertyAnimatorListener)
                .a(interpolator as Interpolator)
                .e()
    }

    fun hide(view: View, viewPropertyAnimatorListener: aj) {
        ae.F(view)
                .k(0.toFloat())
                .m(0.toFloat())
                .a(0.toFloat())
                .a(800)
                .a(interpolator as Interpolator)
                .a(viewPropertyAnimatorListener)
                .e()
    }

    fun fadeIn(view: View, viewPropertyAnimatorListener: aj) {
        view.visibility = View.VISIBLE
        ae.F(view)
                .d(0f)
                .a(400)
                .a(viewPropertyAnimatorListener)
                .a(interpolator as Interpolator)
                .e()
    }

    fun slideIn(view: View, viewPropertyAnimatorListener: aj) {
        view.visibility = View.VISIBLE
        ae.F(view)
                .d(260f)
                .a(400)
                .a(interpolator as Interpolator)
                .a(viewPropertyAnimatorListener)
                .e()
    }

}
