/*
 * Shows PPT pictures full screen by hosting a single PPTPicturePreviewFragment under a toolbar
 * whose back icon closes the page. The fragment's arguments are the bundle that the launch intent
 * carries under BUNDLE_URLS_KEY. It is added only on first creation; after recreation the fragment
 * manager restores it.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentTransaction
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.pages.easycreatecourse.fragments.PPTPicturePreviewFragment

/**
 * PPT 课件的图片预览页面
 */
class PPTPicturePreviewActivity : AppCompatActivity() {

    companion object {
        const val PICTURE_URLS_KEY = "KEY_PICTURE_URLS"
        const val CURRENT_INDEX_KEY = "KEY_CURRENT_PPT_INDEX"
        const val BUNDLE_URLS_KEY = "KEY_PICTURE_BUNDLE_URLS"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.easy_create_course_ppt_picture_preview_activity)
        findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Calls AppCompatActivity's default back handling directly.
                super@PPTPicturePreviewActivity.onBackPressed()
            }

        })
        val toolBar: Toolbar = findViewById(R.id.toolBar)
        setSupportActionBar(toolBar)

        if (savedInstanceState == null) {
            val supportFragmentManager = supportFragmentManager
            // Committing after state has been saved would throw IllegalStateException, so the
            // fragment is skipped in that case.
            if (supportFragmentManager.isStateSaved == false) {
                val pptPicturePreviewFragment = PPTPicturePreviewFragment()
                // If the intent has no bundle under this key, the fragment gets null arguments.
                pptPicturePreviewFragment.arguments = this.intent.getBundleExtra(BUNDLE_URLS_KEY)

                supportFragmentManager.beginTransaction()
                    .add(R.id.mainContent, pptPicturePreviewFragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit()
            }
        }

    }


}
