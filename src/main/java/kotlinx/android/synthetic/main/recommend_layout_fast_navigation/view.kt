package kotlinx.android.synthetic.main.recommend_layout_fast_navigation.view

import android.view.View
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.views.recommend.NavigationButton

val View.navigationButtonTrainingPlan: NavigationButton get() = findViewById<NavigationButton>(R.id.navigationButtonTrainingPlan)!!
val View.navigationButtonMyClass: NavigationButton get() = findViewById<NavigationButton>(R.id.navigationButtonMyClass)!!
val View.navigationButtonExamTask: NavigationButton get() = findViewById<NavigationButton>(R.id.navigationButtonExamTask)!!
val View.navigationButtonStudyRank: NavigationButton get() = findViewById<NavigationButton>(R.id.navigationButtonStudyRank)!!
