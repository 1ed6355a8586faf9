/*
 * Extends the category view binder so that a category click, after the parent's handling, opens
 * the good-course page through a VIEW intent that carries the clicked category's id.
 */
package com.ximalaya.kidknowledge.pages.discover.goodcourse.navigation

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.ximalaya.kidknowledge.bean.category.BaseCategory
import com.ximalaya.kidknowledge.pages.discover.goodcourse.fragment.CategoryFragmentViewBinder

class GoodCourseNavigator(activity: Activity) : CategoryFragmentViewBinder(activity) {
    var activity : Activity = activity

    override fun onCategoryClicked(category: BaseCategory?) {
        super.onCategoryClicked(category)
        val intent = Intent("android.intent.action.VIEW", Uri.parse("bily://good_course"))
        // A null category still starts the page, with a null categoryId extra.
        intent.putExtra("categoryId", category?.categoryId)
        activity.startActivity(intent)
    }
}
