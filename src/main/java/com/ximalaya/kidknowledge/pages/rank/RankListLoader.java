/*
 * Fetches rank lists through the shared Retrofit API service, subscribed on an RxJava io thread,
 * and reports the outcome to a ResultCallback2. A response with a nonzero ret becomes onError with
 * that code and msg. A zero ret is parsed into RankResultBean objects. A stream error becomes
 * onError with the HTTP code, or with -1 for non-HTTP errors.
 */
package com.ximalaya.kidknowledge.pages.rank;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.pages.rank.bean.RankResultBean;

import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.HttpException;

public class RankListLoader {
    public static void loadRankList(String rankListIds, ResultCallback2<List<RankResultBean>> callback) {
        QxtRetrofitManager.getInstance().getApiService()
                .listRecommendBooks(rankListIds, 0, 50)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> handleSuccess(callback, response), error -> handleError(callback, error));
    }


    private static void handleSuccess(ResultCallback2<List<RankResultBean>> callback, JSONObject response) throws Exception {
        if (response.getIntValue("ret") != 0) {
            callback.onError(response.getIntValue("ret"), response.getString("msg"));
        } else {
            try {
                List<RankResultBean> value = JSON.parseArray(response.getJSONArray("data").toString(), RankResultBean.class);
                callback.onSuccess(value);
            } catch (Exception e) {
                callback.onSuccess(null);
                e.printStackTrace();
            }
        }
    }

    private static void handleError(ResultCallback2<List<RankResultBean>> callback, Throwable error) throws Exception {
        error.printStackTrace();
        if (error instanceof CachedExceptionWrapper) {
            // When the cache wrapper reports success, the callback is not called at all, so no
            // error status is set for this request.
            if (((CachedExceptionWrapper) error).isCacheSuccess()) {
                return;
            }
        }
        if (error instanceof HttpException) {
            HttpException httpException = (HttpException)error;
            callback.onError(httpException.code(), httpException.message());
        } else {
            callback.onError(-1, "系统错误");
        }
    }
}
