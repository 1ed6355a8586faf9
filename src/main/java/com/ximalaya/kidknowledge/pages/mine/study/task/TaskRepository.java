/*
 * Fetches one page of study tasks for a type and status and reports the outcome on the main thread
 * through a ResultCallback2. The request runs on the io scheduler. A nonzero "ret", an unparsable
 * "data" object, or a request error each end in onError; otherwise the parsed StudyTaskPageBean
 * goes to onSuccess.
 */
package com.ximalaya.kidknowledge.pages.mine.study.task;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.pages.mine.study.task.bean.StudyTaskPageBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.HttpException;

public class TaskRepository {

    /**
     * Requests pages of 10 items, passing the page number through unchanged. The two zero
     * arguments go to listTasks as they are.
     */
    public static void requestStudyTaskData(int taskType, int status, int page, ResultCallback2<StudyTaskPageBean> callback) {
        QxtRetrofitManager.getInstance().getServerApi()
                .listTasks(taskType, status, 0, 0, page, 10)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((JsonObject json) -> {
                    // A "ret" of 0 means success. Any other value, for example 5, reaches onError
                    // with code 5 and the "msg" text.
                    if (json.get("ret").getAsInt() != 0) {
                        callback.onError(json.get("ret").getAsInt(), json.get("msg").getAsString());
                    } else {
                        StudyTaskPageBean bean;
                        try {
                            // The gson object is turned back into a string so that fastjson can
                            // map it into the bean.
                            bean = JSON.parseObject(json.getAsJsonObject("data").toString(), StudyTaskPageBean.class);
                        } catch (Exception ex) {
                            // A parse failure is reported through onError with code -1.
                            ex.printStackTrace();
                            callback.onError(-1, "系统错误");
                            return;
                        }
                        callback.onSuccess(bean);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    // When the wrapper reports isCacheSuccess, the method returns without calling
                    // the callback at all.
                    if (throwable instanceof CachedExceptionWrapper
                            && ((CachedExceptionWrapper) throwable).isCacheSuccess()) {
                        return;
                    }
                    if (throwable instanceof HttpException) {
                        HttpException httpException = (HttpException) throwable;
                        // An HTTP failure passes its status code, for example 404, and the HTTP
                        // message. Any other throwable gets code -1, the same code used for a
                        // parse failure.
                        callback.onError(httpException.code(), httpException.message());
                    } else {
                        callback.onError(-1, "系统错误");
                    }
                });
    }
}
