/*
 * Wraps four server requests for topic lists and categories in one shared pattern. Each Retrofit
 * call runs on the io scheduler, and its result is observed on the Android main thread. A pair of
 * handlers then turns the result into a ResultCallback2 call. Each response handler reports a
 * nonzero ret through onError and otherwise parses the data field into a bean. Each error handler
 * maps the throwable to a code, or stays silent for a successful cache hit. Since callbacks run on
 * the main thread, callers can set LiveData values directly.
 */
package com.ximalaya.kidknowledge.pages.topic;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.pages.topic.bean.MultiTopicListBean;
import com.ximalaya.kidknowledge.pages.topic.bean.TopicCategoryBean;
import com.ximalaya.kidknowledge.pages.topic.bean.TopicListBean;

import io.reactivex.functions.Consumer;

import java.util.List;

import retrofit2.HttpException;

public class TopicApi {
    /**
     * Offset and size go straight to the server; TopicListViewModel passes the number of items
     * already loaded and a size of 10.
     */
    public static void fetchTopicList(int scope, String categoryId, int type, int offset, int size, ResultCallback2<TopicListBean> callback) {
        QxtRetrofitManager.Companion.getInstance().getServerApi().getTopicList(scope, categoryId, type, offset, size)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<JSONObject>) res -> {
                    onTopicListResponse(callback, res);
                }, (Consumer<Throwable>) err -> {
                    onTopicListError(callback, err);
                });
    }

    /**
     * ret is read with getIntValue, so a response without ret counts as 0 and takes the parse
     * path. A parse failure, or a missing data object whose toString throws, is caught and
     * reported as onSuccess(null) rather than onError. Callers must therefore treat a null bean as
     * an empty result.
     */
    private static void onTopicListResponse(ResultCallback2<TopicListBean> callback, JSONObject res) throws Exception {
        if (res.getIntValue("ret") != 0) {
            callback.onError(res.getIntValue("ret"), res.getString("msg"));
            return;
        }

        try {
            final TopicListBean result = JSON.parseObject(res.getJSONObject("data").toString(), TopicListBean.class);
            callback.onSuccess(result);
        } catch (Exception e) {
            callback.onSuccess(null);
            e.printStackTrace();
        }
    }

    private static void onTopicListError(ResultCallback2<TopicListBean> callback, Throwable err) throws Exception {
        err.printStackTrace();

        // A CachedExceptionWrapper whose isCacheSuccess is true ends here with no callback, so the
        // caller gets neither onSuccess nor onError from this handler.
        if (err instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) err).isCacheSuccess()) {
            return;
        }

        // An HTTP failure reports its status code and message, so a 500 becomes onError(500,
        // message). Any other throwable, such as an IOException, becomes code -1 with a fixed
        // message.
        if (err instanceof HttpException) {
            HttpException httpEx = (HttpException) err;
            callback.onError(httpEx.code(), httpEx.message());
        } else {
            callback.onError(-1, "系统错误");
        }
    }

    /**
     * Loads the whole category list in one request, with no paging parameters.
     */
    public static void fetchCategories( final ResultCallback2<List<TopicCategoryBean>> callback) {
        QxtRetrofitManager.Companion.getInstance().getServerApi().getTopicCategories()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<JSONObject>) res -> {
                    onCategoryResponse(callback, res);
                }, (Consumer<Throwable>) err -> {
                    onCategoryError(callback, err);
                });
    }

    /**
     * Follows the same rules as onTopicListResponse, except that data is parsed as an array; a
     * missing array also ends in onSuccess(null).
     */
    private static void onCategoryResponse(ResultCallback2<List<TopicCategoryBean>> callback, JSONObject res) throws Exception {
        if (res.getIntValue("ret") != 0) {
            callback.onError(res.getIntValue("ret"), res.getString("msg"));
            return;
        }

        try {
            final List<TopicCategoryBean> result = JSON.parseArray(res.getJSONArray("data").toString(), TopicCategoryBean.class);
            callback.onSuccess(result);
        } catch (Exception e) {
            callback.onSuccess(null);
            e.printStackTrace();
        }
    }

    /**
     * Maps errors the same way as onTopicListError, including the silent return on a cache
     * success.
     */
    private static void onCategoryError(ResultCallback2<List<TopicCategoryBean>> callback, Throwable err) throws Exception {
        err.printStackTrace();

        if (err instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) err).isCacheSuccess()) {
            return;
        }

        if (err instanceof HttpException) {
            HttpException httpEx = (HttpException) err;
            callback.onError(httpEx.code(), httpEx.message());
        } else {
            callback.onError(-1, "系统错误");
        }
    }

    /**
     * The page size is fixed at 10 here, and categoryId arrives already converted to an int.
     */
    public static void fetchMultiTopics(int categoryId, int offset, final ResultCallback2<MultiTopicListBean> callback) {
        QxtRetrofitManager.Companion.getInstance().getServerApi().getMultiTopicList(categoryId, offset, 10)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<JSONObject>) res -> {
                    onMultiTopicsResponse(callback, res);
                }, (Consumer<Throwable>) err -> {
                    onMultiTopicsError(callback, err);
                });
    }

    /**
     * Parses data as a MultiTopicListBean, with the same ret check and the same null-on-failure
     * rule.
     */
    private static void onMultiTopicsResponse(ResultCallback2<MultiTopicListBean> callback, JSONObject res) throws Exception {
        if (res.getIntValue("ret") != 0) {
            callback.onError(res.getIntValue("ret"), res.getString("msg"));
            return;
        }

        try {
            final MultiTopicListBean result = JSON.parseObject(res.getJSONObject("data").toString(), MultiTopicListBean.class);
            callback.onSuccess(result);
        } catch (Exception e) {
            callback.onSuccess(null);
            e.printStackTrace();
        }
    }

    /**
     * Maps errors the same way as the other handlers: a cache success is silent, an HTTP error
     * gives its code, and anything else gives -1.
     */
    private static void onMultiTopicsError(ResultCallback2<MultiTopicListBean> callback, Throwable err) throws Exception {
        err.printStackTrace();

        if (err instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) err).isCacheSuccess()) {
            return;
        }

        if (err instanceof HttpException) {
            HttpException httpEx = (HttpException) err;
            callback.onError(httpEx.code(), httpEx.message());
        } else {
            callback.onError(-1, "系统错误");
        }
    }

    /**
     * Works like fetchMultiTopics but calls getMultiTopicListAlt; TopicListViewModel uses it for
     * every topicType other than TYPE_PLAIN and TYPE_MULTI.
     */
    public static void fetchMultiTopicsAlt(int categoryId, int offset, ResultCallback2<MultiTopicListBean> callback) {
        QxtRetrofitManager.Companion.getInstance().getServerApi().getMultiTopicListAlt(categoryId, offset, 10)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<JSONObject>) res -> {
                    onMultiTopicsAltResponse(callback, res);
                }, (Consumer<Throwable>) err -> {
                    onMultiTopicsAltError(callback, err);
                });
    }

    /**
     * Applies the same ret check and null-on-failure parsing as onMultiTopicsResponse.
     */
    private static void onMultiTopicsAltResponse(ResultCallback2<MultiTopicListBean> callback, JSONObject res) throws Exception {
        if (res.getIntValue("ret") != 0) {
            callback.onError(res.getIntValue("ret"), res.getString("msg"));
            return;
        }

        try {
            final MultiTopicListBean result = JSON.parseObject(res.getJSONObject("data").toString(), MultiTopicListBean.class);
            callback.onSuccess(result);
        } catch (Exception e) {
            callback.onSuccess(null);
            e.printStackTrace();
        }
    }

    /**
     * Maps errors the same way as onMultiTopicsError.
     */
    private static void onMultiTopicsAltError(ResultCallback2<MultiTopicListBean> callback, Throwable err) throws Exception {
        err.printStackTrace();

        if (err instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) err).isCacheSuccess()) {
            return;
        }

        if (err instanceof HttpException) {
            HttpException httpEx = (HttpException) err;
            callback.onError(httpEx.code(), httpEx.message());
        } else {
            callback.onError(-1, "系统错误");
        }
    }
}
