/*
 * Loads the courses of one inner-course category and hands them to the view. start() shows the
 * loading state and calls refresh(), which clears the model and asks for the first page (page 0,
 * 10 items). loadCourses() fetches later pages and appends them. Every request goes through
 * requestCourses, keyed by the signed-in user's enterprise id and the category's tag id. Results
 * are observed on the main thread, and an error whose wrapper reports a successful cache read ends
 * the handler without touching the view.
 */
package com.ximalaya.kidknowledge.pages.discover.inner.activity;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.category.InnerCourseCategory;
import com.ximalaya.kidknowledge.bean.course.listcourses.ListCourseBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.kidknowledge.network.cache.wrapper.TypeWrapper;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.ting.android.kidknowledge.account.service.AccountService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class InnerCourseCategoryPresenter implements CategoryCourseContract.CategoryCoursePresenter {
    private CategoryCourseContract.CategoryCourseView view;
    private CourseListState model;

    /**
     * The category is kept in a new CourseListState, and the view given here receives every
     * callback that follows.
     */
    public InnerCourseCategoryPresenter(CategoryCourseContract.CategoryCourseView view,@NonNull InnerCourseCategory category) {
        this.view = view;
        this.model = new CourseListState();
        model.category = category;
    }

    @Override
    public void start() {
        view.showLoading();
        refresh();
    }

    @Override
    public void refresh() {
        model.clear();
        loadCategoryCourses();
    }

    /**
     * 加载当前分类下的第一页课程
     */
    private void loadCategoryCourses() {
        // With no category no request is made, so both the refresh and loading indicators are
        // switched off here to keep the screen from waiting forever.
        if (model.category == null) {
            view.setRefreshing(false);
            view.hideLoading();
            return;
        }
        // The tag id is narrowed to int here and widened again to long by requestCourses.
        Observable<TypeWrapper<ListCourseBean>> coursePage = requestCourses(
            model.category.getTagId().intValue(),
            0, 10);
        if (coursePage != null) {
            // observeOn with delayError true lets items already queued reach the main thread
            // before an error is delivered.
            coursePage.observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribeOn(Schedulers.io())
                    .subscribe(obj -> {
                        ListCourseBean bean = obj.getTypedValue();
                        // Only a non-empty page replaces the stored courses and is shown; an empty
                        // or missing list leaves the view's list untouched.
                        if (bean != null && bean.data != null && bean.data.dataList != null
                            && bean.data.dataList.size() > 0) {
                            this.model.courses = bean;
                            this.view.showRefreshedCourses(bean.data);
                        }
                        this.view.hideLoading();
                        this.view.setRefreshing(false);
                        // A reported total of zero shows the view's empty-category error with the
                        // "no courses in this category" text.
                        if (bean != null && bean.data != null && bean.data.totalCount == 0) {
                            this.view.showError(18, -1, "该分类暂无课程",null);
                        }
                    }, throwable -> {
                        throwable.printStackTrace();
                        // When the wrapper says the cache read succeeded, the handler returns at
                        // once and does not clear courses or show an error.
                        if (throwable instanceof CachedExceptionWrapper) {
                            boolean success = ((CachedExceptionWrapper) throwable).isCacheSuccess();
                            if (success) return; // 缓存
                        }
                        // On any other failure the courses are dropped and the view gets null. A
                        // retry error is shown, and its click hides the error and runs start()
                        // again, which shows loading and refreshes.
                        this.model.courses = null;
                        this.view.showRefreshedCourses(null);
                        this.view.hideLoading();
                        this.view.setRefreshing(false);
                        this.view.showError(10, -1, null, new View
                            .OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                view.hideError();
                                start();
                            }
                        });
                    });
        }
    }

    @Override
    public void loadCourses(int page, int pageSize) {
        // Without a category, paging does nothing and the view is not called.
        if (this.model.category == null) return;
        Observable<TypeWrapper<ListCourseBean>> coursePage = requestCourses(this.model.category.getTagId().intValue(), page, pageSize);
        if (coursePage != null) {
            coursePage.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribe(obj -> {
                        ListCourseBean bean = obj.getTypedValue();
                        this.view.appendCourses(bean.data);
                    }, throwable -> {
                        throwable.printStackTrace();
                        if (throwable instanceof CachedExceptionWrapper) {
                            boolean success = ((CachedExceptionWrapper) throwable).isCacheSuccess();
                            if (success) return; // 缓存
                        }
                        // A non-cache failure passes null to the view instead of a page.
                        this.view.appendCourses(null);
                    });
        }
    }

    @Nullable
    private Observable<TypeWrapper<ListCourseBean>> requestCourses(long tagId, int pageId, int pageSize) {
        // Each call goes to listCorpCourses with the enterprise id, the tag id, a fixed 1, the
        // page and the page size.
        Observable<TypeWrapper<ListCourseBean>> observable = QxtRetrofitManager.getInstance().getServerApi()
                .listCorpCourses(this.getEnterpriseId(), tagId, 1, pageId, pageSize);
        return observable;
    }

    private long getEnterpriseId() {
        // Returns the logged-in account's enterprise id, or -1 when nobody is logged in.
        AccountService service = (AccountService) MainApplication.getInstance().getService("account");
        if (service.isLoggedIn()) {
            Account account = (Account) service.getAccount();
            return account.getUserInfo().enterpriseId;
        }

        return -1l;
    }

    @Nullable
    private Observable<TypeWrapper<ListCourseBean>> requestCourseList(int pageId, int pageSize, long categoryId) {
        QxtRetrofitManager manager = QxtRetrofitManager.getInstance();
        if (manager != null) {
            return manager.getServerApi().listCoursesPaged(pageId, pageSize, categoryId);
        }

        return null;
    }

    @Override
    public void cancelLoading() {

    }
}
