/*
 * Hosts a course list screen. It installs the toolbar, takes its title from intent extras, makes
 * the back image finish the activity, and places a PartyCourseListFragment built from the intent's
 * type and categoryId. Each touch event is first offered to the play bar for swipe handling.
 * Requests to change the play bar's visibility are animated.
 */
package com.ximalaya.kidknowledge.pages.discover.party

import android.os.Bundle
import android.view.MotionEvent

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.PlayBarListener
import com.ximalaya.kidknowledge.widgets.playbar.PlayHorizontalLayout

class PartyActivity : AppCompatActivity(), PlayBarListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_party_course)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // Only a non-blank ACTIVITY_TITLE_KEY value replaces the layout's title.
        val title = intent.getStringExtra(ACTIVITY_TITLE_KEY)
        if (title != null && !title.isBlank()) {
            findViewById<AppCompatTextView>(R.id.textViewTitle).run {
                text = title
            }
        }

        // TITLE_KEY is applied afterwards without a blank check, so when both extras exist it
        // wins, even if it is empty.
        val mTitle = intent.getStringExtra(TITLE_KEY)
        if (mTitle != null) {
            findViewById<AppCompatTextView>(R.id.textViewTitle).run {
                text = mTitle
            }
        }

        findViewById<AppCompatImageView>(R.id.imageViewBack).run {
            setOnClickListener {
                this@PartyActivity.finish()
            }
        }

        val fragment = PartyCourseListFragment()
        val arguments = Bundle()
        // Missing extras default to 0. These keys must match the ones PartyCourseListFragment
        // reads from its arguments.
        arguments.putInt("type", intent.getIntExtra("type", 0))
        arguments.putInt("categoryId", intent.getIntExtra("categoryId", 0))
        fragment.arguments = arguments
        // replace keeps a single fragment in activity_content, even when onCreate runs again after
        // the activity is recreated.
        supportFragmentManager.beginTransaction().replace(R.id.activity_content, fragment).commit()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // The safe call skips swipe handling when no play bar view is found. The event still
        // always goes to super.
        findViewById<PlayHorizontalLayout>(R.id.vol_player_horizontal_layout)?.run {
            handleSwipe(ev)
        }

        return super.dispatchTouchEvent(ev)
    }

    override fun playBarLayout(visible: Int) {
        // The play bar view must be present in this layout, because this lookup is used without a
        // null check.
        findViewById<PlayHorizontalLayout>(R.id.vol_player_horizontal_layout).run {
            animateVisibility(visible)
        }
    }

    companion object {
        const val ACTIVITY_TITLE_KEY = "ACTIVITY_TITLE_INTENT_KEY"
        const val TITLE_KEY = "title"
        const val CATEGORY_ID_KEY = "categoryId"
    }
}
