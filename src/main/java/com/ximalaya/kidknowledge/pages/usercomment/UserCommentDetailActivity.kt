/*
 * Hosts UserCommentDetailFragment and gives it the bundle stored under "KEY_COMMENT" as its
 * arguments. When the user leaves, it sets RESULT_OK with the fragment's result intent if the
 * fragment builds one. Both the toolbar cancel icon and system back go through onBackPressed, so
 * either path sets the result.
 */
package com.ximalaya.kidknowledge.pages.usercomment

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import com.ximalaya.kidknowledge.R

class UserCommentDetailActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Created along with the activity; onCreate replaces the container with this instance on every
     * creation, including after recreation.
     */
    private val detailFragment = UserCommentDetailFragment()

    fun getFragment() = detailFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_user_comment_detail)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        findViewById<AppCompatImageView>(R.id.tv_cancel).setOnClickListener(this)

        // Null when the extra is absent, in which case the fragment gets no arguments.
        val bundle = intent.getBundleExtra("KEY_COMMENT")
        detailFragment.arguments = bundle

        supportFragmentManager.beginTransaction().replace(R.id.activity_content, detailFragment).commit()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel -> {
                onBackPressed()
            }
        }
    }

    /**
     * setResult must come before super, which finishes the activity; a null intent leaves the
     * result at its default, RESULT_CANCELED.
     */
    override fun onBackPressed() {
        detailFragment.buildResultIntent()?.let { resultIntent ->
            setResult(Activity.RESULT_OK, resultIntent)
        }
        super.onBackPressed()
    }

    companion object {
        const val PAGE_NAME = "user_comment_detail"
    }
}
