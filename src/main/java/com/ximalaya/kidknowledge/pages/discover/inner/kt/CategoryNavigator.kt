package com.ximalaya.kidknowledge.pages.discover.inner.kt

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.ximalaya.kidknowledge.bean.category.BaseCategory
import com.ximalaya.kidknowledge.pages.discover.goodcourse.fragment.CategoryFragmentViewBinder

class CategoryNavigator(var activity: Activity) : CategoryFragmentViewBinder(activity) {

    override fun onCategoryClicked(category: BaseCategory?) {
        // Runs the base handling first, then opens the inner course page. categoryId is null when
        // category is null.
        super.onCategoryClicked(category)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://inner_course"))
        intent.putExtra("categoryId", category?.categoryId)
        activity.startActivity(intent)
    }
}
