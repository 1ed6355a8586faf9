/*
 * Loads one page of study history from the API and reports it through ResultCallback2. The request
 * runs on the IO scheduler and its result is delivered on the main thread. A non-zero ret, an
 * unparseable data block or a failed request each end in onError, and a successful parse ends in
 * onSuccess.
 */
package com.ximalaya.kidknowledge.pages.mine.study.history;

import com.alibaba.fastjson.JSON;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.pages.mine.study.history.bean.StudyHistoryPageBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.HttpException;

public class HistoryRepository {

    public static void requestStudyHistoryData(int offset, ResultCallback2<StudyHistoryPageBean> resultCallback) {

        // Each page asks for 20 records starting at offset; the view model treats a shorter page
        // as the last one.
        QxtRetrofitManager.Companion.getInstance().getApiService().listPlayRecords(offset, 20).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(jsonObject -> {
            int ret = jsonObject.getIntValue("ret");
            if (ret != 0) {
                // The server's own ret and msg are passed through unchanged.
                resultCallback.onError(ret, jsonObject.getString("msg"));
            } else {
                StudyHistoryPageBean bean;
                try {
                    bean = JSON.parseObject(jsonObject.getJSONObject("data").toString(), StudyHistoryPageBean.class);
                } catch (Exception e) {
                    // A data block that cannot be parsed is reported through onError with code -1.
                    e.printStackTrace();
                    resultCallback.onError(-1, "系统错误");
                    return;
                }
                resultCallback.onSuccess(bean);
            }
        }, throwable -> {
            throwable.printStackTrace();
            if (throwable instanceof CachedExceptionWrapper){
                // A wrapped error whose cache step succeeded returns without any callback, so the
                // caller hears neither success nor failure.
                if (((CachedExceptionWrapper) throwable).isCacheSuccess()){
                    return;
                }
            }
            if (throwable instanceof HttpException) {
                HttpException httpException = (HttpException) throwable;
                // HTTP failures report the status code; any other throwable reports -1.
                resultCallback.onError(httpException.code(), httpException.message());
            } else {
                resultCallback.onError(-1, "系统错误");

            }

        });
    }
}
