/*
 * A course list screen that shows either a tabbed course pager or a no-enterprise page, chosen
 * from the signed-in account's enterprise id. From the pager variant the create button opens
 * EasyCreateCourseActivity for a result. When that returns, the activity reloads courses through
 * the activity-scoped CourseListViewModel and moves the tab index according to the returned
 * extras. The horizontal play bar is driven from two places: PlayBarListener callbacks animate its
 * visibility, and every touch event is offered to it for swipe handling first.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProviders
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.app.PlayBarListener
import com.ximalaya.kidknowledge.app.ServiceKeys
import com.ximalaya.kidknowledge.pages.easycreatecourse.fragments.NoEnterpriseFragment
import com.ximalaya.kidknowledge.service.account.Account
import com.ximalaya.kidknowledge.pages.easycreatecourse.fragments.WeikeCourseViewPagerFragment
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel.CourseListViewModel
import com.ximalaya.kidknowledge.widgets.playbar.PlayHorizontalLayout
import com.ximalaya.ting.android.kidknowledge.account.service.AccountService

class WeikeListActivity : AppCompatActivity() ,PlayBarListener{
    override fun playBarLayout(type: Int) {
        findViewById<PlayHorizontalLayout>(R.id.vol_player_horizontal_layout).animateVisibility(type)
    }

    /**
     * Read once on first access from the account service; later account changes are not seen by
     * this activity.
     */
    val enterpriseId : Long? by lazy {
        (MainApplication.getInstance().getService(ServiceKeys.accountKey) as AccountService<Account>?)?.account?.userInfo?.enterpriseId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.easy_create_course_weike_list_activity)
        findViewById<AppCompatImageView>(R.id.tv_cancel).setOnClickListener {
            super.onBackPressed()
        }
        setSupportActionBar(findViewById(R.id.toolBar))
        // Any id other than 0 selects the pager; the create button listener is only attached in
        // this branch.
        val fragment: Fragment =
            if (enterpriseId != 0L) {
                findViewById<AppCompatTextView>(R.id.ivCreate).setOnClickListener {
                    startActivityForResult(EasyCreateCourseActivity.createCourseIntent(this), REQUEST_CODE)
                }
                var bundle = Bundle().apply {
                    // Forwards the caller's "index" extra (0 if absent) to the pager as a fragment
                    // argument.
                    putInt("index",intent.getIntExtra("index",0))
                }
                WeikeCourseViewPagerFragment().apply {
                    this.arguments = bundle
                }
            } else {
                NoEnterpriseFragment()
            }
        // After recreation the fragment manager restores the existing fragment itself, so the
        // newly built one is discarded rather than added again.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.mainContent, fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE) {
            val viewModel = ViewModelProviders.of(this)
                    .get(CourseListViewModel::class.java)
            // This reload happens whatever the result code, even on cancel.
            viewModel.loadCourses(0, this, true)
            if (resultCode == Activity.RESULT_OK) {
                // Publish success also reloads with argument 1 and switches to tab 0; create
                // success only switches to tab 1. Neither extra, or a non-OK result, leaves the
                // tab unchanged.
                if (data?.getBooleanExtra(EXTRA_FOR_PUBLISH_SUCCESS, false) == true) {
                    viewModel.loadCourses(1, this, true)
                    viewModel.tabIndexLiveData().value = 0
                } else if (data?.getBooleanExtra(EXTRA_FOR_CREATE_SUCCESS, false)
                        == true) {
                    viewModel.tabIndexLiveData().value = 1
                }
            }
        }

    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // The play bar sees every touch, but its result is ignored, so normal dispatch always
        // continues.
        findViewById<PlayHorizontalLayout>(R.id.vol_player_horizontal_layout)?.handleSwipe(ev)
        return super.dispatchTouchEvent(ev)
    }
    companion object {
        const val REQUEST_CODE = 1000
        const val EXTRA_FOR_PUBLISH_SUCCESS = "EXTRA_FOR_PUBLISH_SUCCESS"
        const val EXTRA_FOR_CREATE_SUCCESS = "EXTRA_FOR_CREATE_SUCCESS"
    }
}
