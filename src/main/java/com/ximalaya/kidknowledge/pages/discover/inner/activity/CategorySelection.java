/*
 * Holds the chosen course-categories bean, and clear() drops it by setting the field back to null.
 */
package com.ximalaya.kidknowledge.pages.discover.inner.activity;

import com.ximalaya.kidknowledge.bean.category.InnerCourseCategoriesBean;

public class CategorySelection {
    public InnerCourseCategoriesBean categories;

    public void clear() {
        categories = null;
    }
}
