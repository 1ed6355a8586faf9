/*
 * Defines the roles for the course category screen: the presenter loads categories for
 * showCategories, and the view exposes getSelectedCategoryId and onCategorySelected to read and
 * change the selection.
 */
package com.ximalaya.kidknowledge.pages.discover.goodcourse.activity;

import com.ximalaya.kidknowledge.BaseView;
import com.ximalaya.kidknowledge.bean.category.BaseCategory;
import com.ximalaya.kidknowledge.bean.category.CourseCategoriesBean;

public interface GoodCourseContract {

    interface Presenter extends com.ximalaya.kidknowledge.Presenter {

    }

    interface View extends BaseView<Presenter> {

        int getSelectedCategoryId();

        void onCategorySelected(BaseCategory category);

        void showCategories(CourseCategoriesBean responseBody);

    }

}
