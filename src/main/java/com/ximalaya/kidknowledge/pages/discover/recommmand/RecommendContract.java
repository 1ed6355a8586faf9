/*
 * Declares the contract between the recommend page's view and presenter. The presenter refreshes,
 * loads pages by number and exposes the Youxiang and party module beans. The view receives each
 * content module through a show or update call and reports loading, more-pages, empty and
 * refresh-finished state.
 */
package com.ximalaya.kidknowledge.pages.discover.recommmand;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.BaseView;
import com.ximalaya.kidknowledge.Presenter;
import com.ximalaya.kidknowledge.bean.ListSlides.ListSlidesBean;
import com.ximalaya.kidknowledge.bean.advertise.AdvertiseListBean;
import com.ximalaya.kidknowledge.bean.module.book.ListBookModule;
import com.ximalaya.kidknowledge.bean.module.classmoudle.ClassModuleBaseBean;
import com.ximalaya.kidknowledge.bean.module.course.ListCourseModule;
import com.ximalaya.kidknowledge.bean.module.freecourse.FreeCourseModuleBean;
import com.ximalaya.kidknowledge.bean.module.party.PartyBaseBean;
import com.ximalaya.kidknowledge.bean.module.special.RecBean;
import com.ximalaya.kidknowledge.bean.module.youxiang.YouxiangBaseBean;
import com.ximalaya.kidknowledge.bean.recommend.Specials;

public interface RecommendContract {

    interface RecommendView extends BaseView<RecommendPresenter> {

        void showCourses(ListCourseModule courses);

        void showBooks(ListBookModule books);

        void showRecommend(RecBean topics);

        //显示广播推荐
        void showSpecials(@Nullable Specials recSpecials);

        void showFreeCourses(FreeCourseModuleBean freeCourses);

        void showSlides(com.ximalaya.kidknowledge.bean.ListSlides.ListSlidesBean slides);

        void showClass(@Nullable ClassModuleBaseBean classModuleBean);

        void showAdvertise(AdvertiseListBean advertise);

        void updateCourses(@Nullable  ListCourseModule course);

        void updateBooks(@Nullable  ListBookModule book);

        void updateRecommend(@Nullable RecBean topic);

        void updateFreeCourses(@Nullable FreeCourseModuleBean freeCourses);

        void updateSlides(@Nullable com.ximalaya.kidknowledge.bean.ListSlides.ListSlidesBean slides);

        void updateAdvertise(@Nullable AdvertiseListBean advertiseListBean);

        void setLoading(boolean loading);

        boolean hasMore();

        void showEmpty();

        void finishRefresh();

    }

    interface RecommendPresenter extends Presenter {

        void refresh();

        void unregisterAccountListener();

        void loadPage(int page);

        @Nullable YouxiangBaseBean getYouxiangBean();

        @Nullable PartyBaseBean getPartyBean();

    }

}
