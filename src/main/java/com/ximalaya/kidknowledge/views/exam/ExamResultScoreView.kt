/*
 * Adds nothing to ConstraintLayout: it only forwards the three constructor arguments, inflating no
 * layout and holding no state.
 */
package com.ximalaya.kidknowledge.views.exam

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

class ExamResultScoreView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle) {

}
