/*
 * Loads classes in pages of 10 through serverApi.listClassesV2, running the request on the io
 * scheduler and delivering results on the main thread into a ClassListData. start shows loading
 * and loads the first page, which replaces the stored response. loadNextPage requests from the
 * current count and appends the returned items to the stored list. Failures show an error state
 * whose click hides it and calls start again.
 */
package com.ximalaya.kidknowledge.pages.discover.classes.classlist

import android.view.View

import com.ximalaya.kidknowledge.bean.classes.classesV2.ClassBeanV2
import com.ximalaya.kidknowledge.network.QxtRetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ClassListPresenter(private var view: ClassListContract.View2) : ClassListContract.Presenter {

    private val data =  ClassListData();

    fun setView(view: ClassListContract.View2) {
        this.view = view
    }

    fun getView(): ClassListContract.View2 {
        return view
    }

    override fun start() {
        view.showLoading()
        loadFirstPage()
    }

    override fun loadFirstPage() {

        // Requests offset 0 with a page size of 10.
        QxtRetrofitManager.getInstance().serverApi.listClassesV2(0, 10).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            data ->  view.hideLoading();
            view.setRefreshing(false);

            // Only ret == -1 counts as failure. Any other value stores data.data, even when null,
            // and renderClasses then shows the empty layout.
            if(data.ret != -1){
                this.data.setListBean(data.data);
                view.renderClasses();
            }else{
                showErrorState();
            }

        }, { thr -> view.hideLoading();view.setRefreshing(false);showErrorState();});
    }

    fun showErrorState() {
        view.showError(10,-1,null,View.OnClickListener {
            view.hideError();
            start()
        });
    }

    override fun loadNextPage() {

        // The offset is the number already held; after 10 classes the call becomes
        // listClassesV2(10, 10).
        QxtRetrofitManager.getInstance().serverApi.listClassesV2(data.getCount(), 10).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            data ->
            view.setRefreshing(false);

            val classes = data?.data?.dataList;
            if (classes != null) {
                // this.data is the ClassListData, because the lambda parameter hides it. Appending
                // to the stored list keeps getCount and isAllLoaded current. With no stored bean,
                // the page is dropped.
                this.data.getListBean()?.dataList?.addAll(classes);
            }
            // Passes only the new page, though the activity re-renders from getClasses.
            view.showClasses(data.data?.dataList);


        }, { view.setRefreshing(false);
            // Retrying starts over from the first page rather than repeating the next-page
            // request.
            view.showError(10,-1,null,View.OnClickListener {
                this.view.hideError();
                start()
            });});
    }

    fun getClasses(): List<ClassBeanV2> {
       return data.copyClasses();
    }

    fun isAllLoaded(): Boolean {
        return data.isAllLoaded();

    }
}
