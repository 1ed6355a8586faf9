/*
 * Hosts the free course page: it sets the toolbar as the action bar, and wires the cancel icon to
 * back navigation. It takes an optional title from the intent extra `MODULE_NAME_KEY`, and on
 * first creation only it puts a `FreeCoursePageFragment` into the content container.
 */
package com.ximalaya.kidknowledge.pages.discover.free

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.ximalaya.kidknowledge.R

class FreeCoursePageActivity : AppCompatActivity() {
    companion object {
        const val MODULE_NAME_KEY = "FREE_COURSE_MODULE_NAME"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_free_classes)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        findViewById<AppCompatImageView>(R.id.tv_cancel)?.setOnClickListener {
            onBackPressed()
        }
        val moduleName = intent.getStringExtra(MODULE_NAME_KEY)
        moduleName?.let {
            // A null or blank extra leaves the title that the layout defines.
            if (it.isNotBlank()) {
                findViewById<AppCompatTextView>(R.id.textViewTitle)?.text = it
            }
        }
        // On recreation the fragment manager restores the earlier fragment, so adding one again
        // would stack a second copy in the container.
        if (savedInstanceState == null) {
            val fragment = FreeCoursePageFragment()
            supportFragmentManager.beginTransaction().replace(R.id.content, fragment).commit()
        }
    }
}
