/*
 * Loads pages of collected items from the server API and cancels single collections, handing
 * results to the view. The page number and collect type are mutable state: the view sets them
 * before a request, and both requests read them. start begins with a load whose previous total is
 * zero. Each request runs on the io scheduler with callbacks on the main thread. Load callbacks
 * return early if the view has gone; a cancel reports back only when the server answers with ret
 * 0.
 */
package com.ximalaya.kidknowledge.pages.collections;

import android.widget.Toast;

import com.ximalaya.kidknowledge.BasePresenter;
import com.ximalaya.kidknowledge.Model;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.bean.collection.CollectionBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.widgets.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class CollectionPresenter extends BasePresenter<CollectionContract.View2, Model> implements CollectionContract.Presenter {
    /**
     * Fixed page size sent with every list request.
     */
    private final int PAGE_SIZE = 10;
    /**
     * Starts at 1 and changes only through setPageNum, so a caller paging forward must set it
     * before calling loadCollections.
     */
    private int pageNum = 1;
    /**
     * Sent as-is with list requests and remapped before cancel requests; it defaults to 1 until
     * setCollectType is called.
     */
    private int collectType = 1;
    /**
     * Fetched once in the constructor; both requests are skipped entirely while it is null.
     */
    private QxtRetrofitManager api;

    public CollectionPresenter(CollectionContract.View2 view2) {
        // No model is supplied, because this presenter calls the network API directly.
        super(view2, null);
        api = QxtRetrofitManager.Companion.getInstance();
    }

    @Override
    public void start() {
        loadCollections(0);

    }

    @Override
    public void loadCollections(final int oldTotal) {
        // The indicator appears only when the view is not already loading and oldTotal is zero, so
        // a request with a nonzero oldTotal never shows it.
        if (!getView().isLoading())
            if (oldTotal == 0) {
                getView().showLoading();
            }
        if (api != null) {
            // The subscribe happens on the io scheduler and results are observed on the main
            // thread, so the view calls in both consumers run on the UI thread.
            api.getServerApi().listCollects(collectType, pageNum, oldTotal, PAGE_SIZE)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new Consumer<CollectionBean>() {
                        @Override
                        public void accept(CollectionBean collectionBean) throws Exception {
                            onLoadSuccess(collectionBean);
                        }

                        protected void onLoadSuccess(CollectionBean data) throws Exception {
                            if (getView() == null)
                                return;
                            getView().hideLoading();
                            // The indicator is hidden whatever the result, but only ret 0 passes
                            // the list and total count to the view; any other ret leaves the
                            // view's list untouched.
                            if (data.ret == 0) {
                                getView().showCollections(data.data.getDataList(), data.data.getTotalCount());
                            }

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            onLoadError(throwable);
                        }
                        // On failure the indicator is hidden and nothing else is reported to the
                        // view.
                        protected void onLoadError(Throwable error) throws Exception{
                            if (getView() == null)
                                return;
                            getView().hideLoading();
                        }
                    });
        }

    }

    @Override
    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    @Override
    public void setCollectType(int collectType) {
        this.collectType = collectType;
    }

    @Override
    public void cancelCollect(long id, int status) {
        // The cancel request expects its own type code for some collect types
        int type = collectType;
        // Example mappings: collectType 3 always sends 4; collectType 2 with status 1 sends 3;
        // collectType 2 with any other status, or collectType 1, sends the collect type unchanged.
        if (collectType == 3) {
            type = 4;
        } else if (collectType == 2 && status == 1 ) {
            type = 3;
        }
        if (api != null) {
            api.getServerApi().cancelCollect(id, type)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseBean>() {
                        @Override
                        public void accept(BaseBean bean) throws Exception {
                            onCancelSuccess(bean);
                        }

                        protected void  onCancelSuccess(BaseBean data) throws Exception {
                            // Only ret 0 shows the confirmation toast and tells the view the
                            // cancel went through.
                            if (data.ret != 0)
                                return;
                            ToastUtils.messageToast(MainApplication.getInstance(),"已取消收藏", Toast.LENGTH_SHORT);
                            getView().onCancelled();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            onCancelError(throwable);
                        }
                        protected void onCancelError(Throwable error) throws Exception {

                        }
                    });
        }
    }
}
