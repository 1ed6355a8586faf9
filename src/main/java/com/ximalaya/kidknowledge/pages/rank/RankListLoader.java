package com.ximalaya.kidknowledge.pages.rank;

import com.a.a.e;
import com.ximalaya.kidknowledge.network.ApiClient;
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.pages.rank.bean.RankResultBean;

import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.HttpException;

public class RankListLoader {
    /**
     * Every outcome reaches the callback once, except a failure that the cache wrapper marks as
     * served from cache.
     */
    public static void loadRankList(String rankListIds, ResultCallback2<List<RankResultBean>> callback) {
        ApiClient.Companion.getInstance().getApiService()
                .getRankList(rankListIds, 0, 50)
                .b(Schedulers.b())
                .a(response -> handleSuccess(callback, response), error -> handleError(callback, error));
    }


    /**
     * Any ret other than 0 goes to onError, with ret as the code. If the data can't be parsed,
     * onSuccess(null) is sent, which the view model shows as empty rather than failed.
     */
    private static void handleSuccess(ResultCallback2<List<RankResultBean>> callback, e response) throws Exception {
        if (response.n("ret") != 0) {
            callback.onError(response.n("ret"), response.w("msg"));
        } else {
            try {
                List<RankResultBean> value = e.b(response.e("data").toString(), RankResultBean.class);
                callback.onSuccess(value);
            } catch (Exception e) {
                callback.onSuccess(null);
                e.printStackTrace();
            }
        }
    }

    /**
     * A cache wrapper with a successful cache ends here with no callback, so the status stays as
     * it was. HTTP errors pass on their status code. Anything else becomes -1.
     */
    private static void handleError(ResultCallback2<List<RankResultBean>> callback, Throwable error) throws Exception {
        error.printStackTrace();
        if (error instanceof CachedExceptionWrapper) {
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
