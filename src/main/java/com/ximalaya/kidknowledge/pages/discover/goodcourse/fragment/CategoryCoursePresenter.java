/*
 * Loads one category's courses for a GoodCourseFragmentContract.View2 and pushes results back to
 * it. start shows loading and runs loadData, which clears the cached state and fetches the first
 * page; loadMore fetches later pages at the offset the view gives. Requests run on the io
 * scheduler and deliver on the main thread, and every subscription is kept in one
 * CompositeDisposable so release can cancel them all. A CachedExceptionWrapper whose cache
 * succeeded is ignored in both paths, so no error is shown over data already delivered.
 */
package com.ximalaya.kidknowledge.pages.discover.goodcourse.fragment;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.bean.category.CourseCategory;
import com.ximalaya.kidknowledge.bean.course.listcourses.ListCourseBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.kidknowledge.network.cache.wrapper.TypeWrapper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

public class CategoryCoursePresenter implements GoodCourseFragmentContract.Presenter {

    private GoodCourseFragmentContract.View2 view;
    private CourseListState state;
    /**
     * Holds every pending request; clear in release disposes them while keeping the container
     * usable for later requests.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public CategoryCoursePresenter(GoodCourseFragmentContract.View2 view, @NonNull CourseCategory category){
        this.view = view;
        this.state = new CourseListState();
        this.state.category = category;
    }

    @Override
    public void start() {
        // Loading is shown before the request so the view has something to hide when the result
        // arrives.
        view.showLoading();
        loadData();
    }

    @Override
    public void loadData() {

        // The category survives the clear, so the first page can be fetched again.
        state.clear();

        loadCategoryCourses();

    }

    @Override
    public void loadMore(final int offset, int count) {
        if( state.category == null )
            return;

        Observable<TypeWrapper<ListCourseBean>> request = fetchPage(offset, count, state.category.categoryId);
        // No request is made when the network manager is unavailable, and the view is not told.
        if( request == null ){
            return;
        }
        disposables.add(request.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new Consumer<TypeWrapper<ListCourseBean>>() {
                    @Override
                    public void accept(TypeWrapper<ListCourseBean> listTypeWrapper) throws Exception {
                        ListCourseBean value = listTypeWrapper.getTypedValue();
                        // The requested offset is passed back so the view can drop a page that no
                        // longer matches its list.
                        view.showCourseAt(value.data, offset);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        if (throwable instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) throwable).isCacheSuccess()){
                            return;
                        }
                        // Null tells the view the load failed, which the fragment shows as a
                        // loading footer.
                        view.showCourseAt(null, 0);
                    }
                }));
    }

    /**
     * 加载某个分类下的课程
     */
    private void loadCategoryCourses(){

        // With no category the refresh and loading states are still ended so the view does not
        // stay busy.
        if( state.category == null ){
            view.setRefreshing(false);
            view.hideLoading();
            return;
        }
        Observable<TypeWrapper<ListCourseBean>> request = fetchFirstPage(state.category.categoryId);
        if( request != null ){
            // subscribeOn still moves the request to the io scheduler even though it follows
            // observeOn; results are delivered on the main thread.
            disposables.add(request.observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Consumer<TypeWrapper<ListCourseBean>>() {
                @Override
                public void accept(TypeWrapper<ListCourseBean> data) throws Exception {
                    ListCourseBean courseBean =  data.getTypedValue();

                    // Only a non-empty first page is stored and shown; an empty one leaves the
                    // previous list in place.
                    if(courseBean != null && courseBean.data != null && courseBean.data.dataList != null && courseBean.data.dataList.size() > 0 ){
                        // 保存数据
                        state.courses = courseBean;
                        // 显示
                        view.showCourses(courseBean.data);
                    }

                    // Loading and refreshing end on every successful response, whether or not data
                    // came back.
                    view.hideLoading();
                    view.setRefreshing(false);

                    // 显示没有数据
                    if( courseBean != null && courseBean.data != null && courseBean.data.totalCount == 0 ){
                        // A totalCount of zero means the category has no courses, so the
                        // empty-category message is shown instead of a list.
                        view.showError(18, -1, "该分类暂无课程", null);
                    }

                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    if (throwable instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) throwable)
                            .isCacheSuccess()) {
                        return;
                    }

                    state.courses = null;
                    // Null lets the view keep its current list, since its showCourses ignores
                    // null.
                    view.showCourses(null);
                    view.hideLoading();
                    view.setRefreshing(false);

                    view.showError(10, -1, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view.hideError();
                            // Retry hides the error and goes through start again, so loading is
                            // shown and the state is cleared before refetching.
                            CategoryCoursePresenter.this.start();
                        }
                    });
                }
            }));
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 加载 数据
    ///////////////////////////////////////////////////////////////////////////

    @Nullable
    private Observable<TypeWrapper<ListCourseBean>> fetchFirstPage(long categoryId){

        // Always asks for offset 0 and 10 courses, the same count the fragment uses as its page
        // size.
        QxtRetrofitManager manager = QxtRetrofitManager.getInstance();
        if( manager != null ){
            Observable<TypeWrapper<ListCourseBean>> request = manager.getServerApi()
                    .listCoursesPaged(0, 10, categoryId);
            return request;
        }
        return null;
    }

    @Nullable
    private Observable<TypeWrapper<ListCourseBean>> fetchPage(int offset, int pageSize, long categoryId){
        QxtRetrofitManager manager = QxtRetrofitManager.getInstance();
        if( manager != null ){
            Observable<TypeWrapper<ListCourseBean>> request = manager.getServerApi()
                    .listCoursesPaged(offset, pageSize, categoryId);
            return request;
        }
        return null;
    }

    @Override
    public void release() {
        disposables.clear();
    }
}
