/*
 * Finds the four NavigationButton views of the fast navigation layout beneath a View receiver
 * (training plan, class, exam task and study rank), looking each up by id through
 * SyntheticViews.find whenever it is read.
 */
package kotlinx.android.synthetic.main.recommend_layout_fast_navigation.view

import android.view.View
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.views.recommend.NavigationButton
import kotlinx.android.synthetic.SyntheticViews

val View.navigationButtonTrainingPlan get() = SyntheticViews.find<NavigationButton>(this, R.id.navigationButtonTrainingPlan)
val View.navigationButtonMyClass get() = SyntheticViews.find<NavigationButton>(this, R.id.navigationButtonMyClass)
val View.navigationButtonExamTask get() = SyntheticViews.find<NavigationButton>(this, R.id.navigationButtonExamTask)
val View.navigationButtonStudyRank get() = SyntheticViews.find<NavigationButton>(this, R.id.navigationButtonStudyRank)
