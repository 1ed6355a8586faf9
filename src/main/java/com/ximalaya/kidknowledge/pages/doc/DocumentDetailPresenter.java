package com.ximalaya.kidknowledge.pages.doc;

import android.annotation.SuppressLint;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailDataBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.pages.login.ApiClient;
import com.ximalaya.kidknowledge.utils.LocationHelper;
import com.ximalaya.kidknowledge.utils.crypto.AesUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import retrofit2.HttpException;

/**
 * Model for the document screen. It fetches the detail of the lesson whose id is given at
 * construction; attachPresenter does nothing.
 */
public class DocumentDetailPresenter extends ApiClient implements DocumentContract.Model {

    private long lessonId;

    public DocumentDetailPresenter(long lessonId) {
        this.lessonId = lessonId;
    }

    @Override
    public void attachPresenter(DocumentContract.Presenter presenter) {

    }

    /**
     * The longitude and latitude are AES-encrypted and sent with the lesson id. With no retrofit
     * manager instance, nothing is requested and the callback is never called.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void requestLessonDetail(ResultCallback2<LessonDetailDataBean> callback) {
        QxtRetrofitManager retrofitManager = QxtRetrofitManager.Companion.getInstance();
        if (retrofitManager != null) {
            retrofitManager.getServerApi().getLessonDetail(
                    this.lessonId, AesUtil.encrypt(LocationHelper.getInstance(MainApplication.getInstance()).getLongitude()),
                    AesUtil.encrypt(LocationHelper.getInstance(MainApplication.getInstance()).getLatitude()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new Consumer<LessonDetailBean>() {
                        @Override
                        public void accept(LessonDetailBean response) throws Exception {
                            // Success needs ret 0 and non-null data; anything else reports ret and
                            // msg as an error.
                            if (response.ret == 0) {
                                if (response.data != null) {
                                    callback.onSuccess(response.data);
                                    return ;
                                }
                            }
                            callback.onError(response.ret, response.msg);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            // When the wrapper says the cache succeeded, the failure is swallowed
                            // and the callback gets no error.
                            if (throwable instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) throwable).isCacheSuccess()) {
                                return;
                            }
                            // HTTP failures pass on their status code and message, and every other
                            // failure maps to -1 with "系统错误".
                            if (throwable instanceof HttpException){
                                callback.onError(((HttpException) throwable).code(), ((HttpException) throwable).message());
                            } else {
                                callback.onError(-1, "系统错误");
                            }
                        }
                    });
        }
    }

}
