/*
 * Shows the enjoy-course list inside a toolbar layout with a play bar. onCreate takes the title
 * from the MODULE_NAME_KEY extra, makes the back image finish the screen and puts a
 * YouxiangCourseListFragment into activity_content. Touch events and play-bar visibility requests
 * are passed on to the PlayHorizontalLayout.
 */
package com.ximalaya.kidknowledge.pages.discover.youxiang

import android.os.Bundle
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.PlayBarListener
import com.ximalaya.kidknowledge.widgets.playbar.PlayHorizontalLayout

class YouxiangActivity : AppCompatActivity(),PlayBarListener {
    companion object {
        // 模块的名字作为标题
        const val MODULE_NAME_KEY = "YOU_XIANG_MODULE_NAME"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youxiang_course)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val moduleName = intent.getStringExtra(MODULE_NAME_KEY)
        // A missing or blank extra leaves the layout's own title text in place.
        if (!moduleName.isNullOrBlank()) {
            findViewById<AppCompatTextView>(R.id.appCompatTextViewTitle).text = moduleName
        }
        findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener {
            finish()
        }

        val transaction = supportFragmentManager.beginTransaction()
        val youxiangCourseListFragment = YouxiangCourseListFragment()
        // replace removes any fragment already in the container, so a re-run of onCreate still
        // leaves a single list fragment there.
        transaction.replace(R.id.activity_content, youxiangCourseListFragment).commit()
    }
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Each touch goes to the play bar's swipe handling first, and is skipped if the view is
        // absent; the event is still dispatched normally afterwards.
        findViewById<PlayHorizontalLayout>(R.id.vol_player_horizontal_layout)?.handleSwipe(ev);
        return super.dispatchTouchEvent(ev)
    }

    override fun playBarLayout(visibility: Int) {
        findViewById<PlayHorizontalLayout>(R.id.vol_player_horizontal_layout).animateVisibility(
            visibility);
    }
}
