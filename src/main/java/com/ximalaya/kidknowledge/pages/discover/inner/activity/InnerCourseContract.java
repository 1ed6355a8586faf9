/*
 * Pairs the inner course screen with a presenter that adds nothing to the base Presenter; the view
 * receives the category list, reports the selected category id and handles a category picked from
 * elsewhere.
 */
package com.ximalaya.kidknowledge.pages.discover.inner.activity;

import com.ximalaya.kidknowledge.BaseView;
import com.ximalaya.kidknowledge.Presenter;
import com.ximalaya.kidknowledge.bean.category.BaseCategory;
import com.ximalaya.kidknowledge.bean.category.InnerCourseCategoriesBean;

public interface InnerCourseContract {


    interface InnerCoursePresenter extends Presenter {

    }

    interface InnerCourseView extends BaseView<InnerCoursePresenter> {
        void showCategories(InnerCourseCategoriesBean categoriesBean);

        int getSelectedCategoryId();

        void onCategorySelected(BaseCategory category);
    }
}
