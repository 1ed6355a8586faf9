/*
 * Keeps the last loaded course categories for the presenter; clear() drops them by setting the
 * field to null.
 */
package com.ximalaya.kidknowledge.pages.discover.goodcourse.activity;

import com.ximalaya.kidknowledge.bean.category.CourseCategoriesBean;

public class CategoriesHolder {
    public CourseCategoriesBean categories;
    public void clear() {
        this.categories = null;
    }

}
