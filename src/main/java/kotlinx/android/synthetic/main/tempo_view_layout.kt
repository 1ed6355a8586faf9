/*
 * Exposes the tempo AppCompatTextView on an Activity, a Fragment or a View. The Fragment version
 * searches from the fragment's view and the others from the receiver, and every read calls
 * SyntheticViews.find anew.
 */
package kotlinx.android.synthetic.main.tempo_view_layout

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.ximalaya.kidknowledge.R
import kotlinx.android.synthetic.SyntheticViews

val Activity.appCompatTextViewTempo get() = SyntheticViews.find<AppCompatTextView>(this, R.id.appCompatTextViewTempo)
val Fragment.appCompatTextViewTempo get() = SyntheticViews.find<AppCompatTextView>(view, R.id.appCompatTextViewTempo)
val View.appCompatTextViewTempo get() = SyntheticViews.find<AppCompatTextView>(this, R.id.appCompatTextViewTempo)
