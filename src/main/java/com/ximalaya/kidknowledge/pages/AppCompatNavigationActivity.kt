/*
 * An activity whose three setContentView overloads only forward to AppCompatActivity, so it sets
 * content exactly as a plain AppCompatActivity does.
 */
package com.ximalaya.kidknowledge.pages

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity

class AppCompatNavigationActivity: AppCompatActivity() {
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
    }
}
