/*
 * Hosts the topic list screen: it sets up the title bar, then places a TopicListManagerFragment in
 * the content container on first creation. The title comes from the optional "title" intent extra,
 * the cancel image acts as the back button, and the toolbar becomes the support action bar. It
 * also drives the play bar: every touch is offered to the bar's swipe handling before normal
 * dispatch, and PlayBarListener calls animate the bar's visibility.
 */
package com.ximalaya.kidknowledge.pages.discover.topic.view

import android.os.Bundle
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.PlayBarListener
import com.ximalaya.kidknowledge.widgets.playbar.PlayHorizontalLayout

class TopicListActivity : AppCompatActivity(), PlayBarListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.topic_activity_topic_list)
        if (intent.getStringExtra("title") != null) {
            findViewById<AppCompatTextView>(R.id.textViewTitle).text = intent.getStringExtra("title")
        }
        findViewById<AppCompatImageView>(R.id.tv_cancel).setOnClickListener {
            onBackPressed()
        }
        setSupportActionBar(
            findViewById<Toolbar>(R.id.toolbar)
        )

        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and replacing it again would discard that restored fragment and its state.
        if (savedInstanceState == null) {
            replaceFragment(
                TopicListManagerFragment()
            )
        }
    }

    private fun replaceFragment(fragment: Fragment) {
        // 4099: fade transition
        supportFragmentManager.beginTransaction().replace(R.id.content, fragment).setTransition(4099).commit()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Safe call: on a layout without the play bar, the touch still flows to normal dispatch.
        findViewById<PlayHorizontalLayout>(R.id.vol_player_horizontal_layout)?.handleSwipe(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun playBarLayout(visible: Int) {
        this.findViewById<PlayHorizontalLayout>(R.id.vol_player_horizontal_layout).animateVisibility(visible)
    }
}
