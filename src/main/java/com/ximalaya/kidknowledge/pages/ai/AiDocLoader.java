/*
 * Fetches AI document data for one source item and reports the outcome through a ResultCallback2.
 * requestAiDocs builds the query map (source type, uid from the player parameter provider, a
 * timestamp and a device tag), runs the call on the IO scheduler and delivers the result on the
 * main thread. handleDocSuccess maps the response's ret code to onSuccess or onError.
 * handleDocError reports HTTP failures with their status code and other failures with -1, and
 * stays silent when a CachedExceptionWrapper reports cache success.
 */
package com.ximalaya.kidknowledge.pages.ai;

import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.kidknowledge.pages.ai.bean.AiDocBean;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import retrofit2.HttpException;

/**
 * 描述 	      ： 获取作品关联的 Ai 相关的信息
 */

public class AiDocLoader {

    public static void requestAiDocs(long sourceId, int sourceType, final ResultCallback2<AiDocBean> callback) {
        QxtRetrofitManager manager = QxtRetrofitManager.Companion.getInstance();

        // uid stays empty when no player parameter provider is set.
        String uid = "";
        if (CommonRequest.getPlayerNetParamProvider() != null) {
            uid = String.valueOf(CommonRequest.getPlayerNetParamProvider().getTingPhoneNetParam().uid);
        }

        Map<String, String> params = new HashMap();
        params.put("sourceType", String.valueOf(sourceType));
        params.put("uid", uid);
        params.put("", System.currentTimeMillis() + "");
        params.put("device", "android");

        manager.getServerApi().getAiDoc(sourceId, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AiDocBean>() { //成功的处理。。。
                    @Override
                    public void accept(AiDocBean aiDocBean) throws Exception {
                        handleDocSuccess(callback, aiDocBean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleDocError(callback, throwable);
                    }
                });
    }

    private static void handleDocSuccess(ResultCallback2<AiDocBean> callback, AiDocBean bean) throws Exception {
        // A null body still counts as success, so onSuccess implementations must accept null.
        if (bean == null) {

            callback.onSuccess(null);
        } else if (bean.getRet() != 0) {
            callback.onError(bean.getRet(), bean.getMsg());
        } else {
            callback.onSuccess(bean);
        }
    }

    private static void handleDocError(ResultCallback2<AiDocBean> callback, Throwable throwable) throws Exception {
        throwable.printStackTrace();
        // When the wrapper reports cache success, the callback receives no call at all.
        if (throwable instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) throwable).isCacheSuccess()) {
            return;
        }
        // HTTP failures pass their status code, so a 404 response gives onError(404, its message).
        // Any other throwable becomes onError(-1, "").
        if (throwable instanceof HttpException) {
            HttpException ex = (HttpException) throwable;
            callback.onError(ex.code(), ex.message());
        } else {
            callback.onError(-1, "");
        }
    }
}
