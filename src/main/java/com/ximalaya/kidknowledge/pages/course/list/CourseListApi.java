/*
 * Static request helpers fetch category and course list data from the server API and pass the
 * outcome to a ResultCallback2. Each public fetch method builds a request, runs it on the RxJava
 * io scheduler and delivers on the Android main thread. It then sends the JSON reply to a private
 * parse method and any stream error to a private handle method. Parse methods turn a nonzero "ret"
 * into onError and otherwise map "data" into a bean with fastjson. Handle methods map HTTP
 * failures to their status code and other failures to -1. The class keeps no state, so calls are
 * independent of each other.
 */
package com.ximalaya.kidknowledge.pages.course.list;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.pages.course.category.bean.CategoryBean;
import com.ximalaya.kidknowledge.pages.course.category.bean.CourseListBean;
import com.ximalaya.kidknowledge.pages.course.category.bean.SingleCourseListBean;
import com.ximalaya.kidknowledge.utils.AppUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class CourseListApi {

    /**
     * Requests the child categories of categoryPid. Because observeOn targets the main thread,
     * both callback paths run there, so callers may update views or LiveData directly from them.
     */
    public static void fetchCategories(int categoryPid, final ResultCallback2<List<CategoryBean>> callback) {
        QxtRetrofitManager.getInstance().getServerApi()
                .getCategoryList(categoryPid)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> parseCategories(callback, response),
                        error -> handleCategoriesError(callback, error));
    }

    private static void parseCategories(final ResultCallback2<List<CategoryBean>> callback, JSONObject response) throws Exception {
        // A nonzero "ret" is a server-side failure: that value and the "msg" text go to onError,
        // and no parsing is tried. For example, a reply with ret 0 continues to parsing, while a
        // reply with ret 3 produces onError(3, msg).
        if (response.getIntValue("ret") != 0) {
            callback.onError(response.getIntValue("ret"), response.getString("msg"));
            return;
        }

        List<CategoryBean> list;
        // Any parse failure is swallowed and reported as onSuccess(null), including a missing
        // "data" array, where getJSONArray gives null and toString throws. Callers must therefore
        // treat a null list as a possible success value.
        try {
            list = JSON.parseArray(response.getJSONArray("data").toString(), CategoryBean.class);
            callback.onSuccess(list);
        } catch (Exception e) {
            callback.onSuccess(null);
            e.printStackTrace();
        }
    }

    /**
     * Maps a stream error to at most one onError call. The stack trace is printed first, so every
     * error is logged even when no callback follows.
     */
    private static void handleCategoriesError(final ResultCallback2<List<CategoryBean>> callback, Throwable error) throws Exception {
        error.printStackTrace();

        // A CachedExceptionWrapper that reports cache success stops here with no callback at all,
        // so this path gives the caller neither onSuccess nor onError.
        if (error instanceof CachedExceptionWrapper) {
            if (((CachedExceptionWrapper) error).isCacheSuccess()) {
                // 缓存成功
                return;
            }
        }

        // HTTP failures pass their status code and reason text through. Any other throwable
        // becomes code -1 with a fixed message.
        if (error instanceof retrofit2.HttpException) {
            retrofit2.HttpException httpException = (retrofit2.HttpException) error;
            callback.onError(httpException.code(), httpException.message());
        } else {
            callback.onError(-1, "系统错误");
        }
    }

    /**
     * Fetches one page of courses under tagCode, narrowed by the filterTag/filterValue pair, with
     * a fixed page size of 20. The reply's "data" must be a JSON object, unlike the category call,
     * which expects an array.
     */
    public static void fetchCourseList(String tagCode, int page, String filterTag, String filterValue, final ResultCallback2<CourseListBean> callback) {
        QxtRetrofitManager.getInstance().getServerApi()
                .getCourseList(tagCode, page, 20, filterTag, filterValue)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> parseCourses(callback, response),
                        error -> handleCoursesError(callback, error));
    }

    /**
     * Follows the same contract as parseCategories: a nonzero ret goes to onError, and a parse
     * failure becomes onSuccess(null).
     */
    private static void parseCourses(final ResultCallback2<CourseListBean> callback, JSONObject response) throws Exception {
        if (response.getIntValue("ret") != 0) {
            callback.onError(response.getIntValue("ret"), response.getString("msg"));
            return;
        }

        CourseListBean listBean;
        try {
            listBean = JSON.parseObject(response.getJSONObject("data").toString(), CourseListBean.class);
            callback.onSuccess(listBean);
        } catch (Exception e) {
            callback.onSuccess(null);
            e.printStackTrace();
        }
    }

    /**
     * Uses the same mapping as handleCategoriesError, typed for CourseListBean callbacks; a cached
     * success again ends without any callback.
     */
    private static void handleCoursesError(final ResultCallback2<CourseListBean> callback, Throwable error) throws Exception {
        error.printStackTrace();

        if (error instanceof CachedExceptionWrapper) {
            if (((CachedExceptionWrapper) error).isCacheSuccess()) {
                // 缓存成功
                return;
            }
        }

        if (error instanceof retrofit2.HttpException) {
            retrofit2.HttpException httpException = (retrofit2.HttpException) error;
            callback.onError(httpException.code(), httpException.message());
        } else {
            callback.onError(-1, "系统错误");
        }
    }

    /**
     * Fetches single courses. The string tagCode is converted with AppUtils.stringToInt before the
     * request, and the page size is fixed at 20.
     */
    public static void fetchSingleCourseList(String tagCode, int page, final ResultCallback2<SingleCourseListBean> callback) {
        QxtRetrofitManager.getInstance().getServerApi()
                .getSingleCourseList(AppUtils.stringToInt(tagCode), page, 20)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> parseSingleCourse(callback, response),
                        error -> handleSingleCourseError(callback, error));
    }

    /**
     * Decodes "data" into SingleCourseListBean, whose list holds course info objects rather than
     * CourseListBean rows, so callers needing CourseListBean must convert it.
     */
    private static void parseSingleCourse(final ResultCallback2<SingleCourseListBean> callback, JSONObject response) throws Exception {
        if (response.getIntValue("ret") != 0) {
            callback.onError(response.getIntValue("ret"), response.getString("msg"));
            return;
        }

        SingleCourseListBean listBean;
        try {
            listBean = JSON.parseObject(response.getJSONObject("data").toString(), SingleCourseListBean.class);
            callback.onSuccess(listBean);
        } catch (Exception e) {
            callback.onSuccess(null);
            e.printStackTrace();
        }
    }

    /**
     * Uses the same error mapping as the other handlers: a cached success gives no callback, HTTP
     * errors keep their code, and everything else becomes -1.
     */
    private static void handleSingleCourseError(final ResultCallback2<SingleCourseListBean> callback, Throwable error) throws Exception {
        error.printStackTrace();

        if (error instanceof CachedExceptionWrapper) {
            if (((CachedExceptionWrapper) error).isCacheSuccess()) {
                // 缓存成功
                return;
            }
        }

        if (error instanceof retrofit2.HttpException) {
            retrofit2.HttpException httpException = (retrofit2.HttpException) error;
            callback.onError(httpException.code(), httpException.message());
        } else {
            callback.onError(-1, "系统错误");
        }
    }

    /**
     * Fetches a sorted course list for an int tag with a page size of 20. Parsing and error
     * handling match the other CourseListBean requests.
     */
    public static void fetchCoursesBySort(int tagCode, int page, final ResultCallback2<CourseListBean> callback) {
        QxtRetrofitManager.getInstance().getServerApi()
                .getCourseListBySort(tagCode, page, 20)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> parseAlbumCourses(callback, response),
                        error -> handleAlbumCoursesError(callback, error));
    }

    /**
     * Nonzero ret goes to onError; otherwise "data" is decoded into CourseListBean, and a decode
     * failure yields onSuccess(null).
     */
    private static void parseAlbumCourses(final ResultCallback2<CourseListBean> callback, JSONObject response) throws Exception {
        if (response.getIntValue("ret") != 0) {
            callback.onError(response.getIntValue("ret"), response.getString("msg"));
            return;
        }

        CourseListBean listBean;
        try {
            listBean = JSON.parseObject(response.getJSONObject("data").toString(), CourseListBean.class);
            callback.onSuccess(listBean);
        } catch (Exception e) {
            callback.onSuccess(null);
            e.printStackTrace();
        }
    }

    /**
     * A cached success ends silently; HTTP errors report their status code, and other errors
     * report -1.
     */
    private static void handleAlbumCoursesError(final ResultCallback2<CourseListBean> callback, Throwable error) throws Exception {
        error.printStackTrace();

        if (error instanceof CachedExceptionWrapper) {
            if (((CachedExceptionWrapper) error).isCacheSuccess()) {
                // 缓存成功
                return;
            }
        }

        if (error instanceof retrofit2.HttpException) {
            retrofit2.HttpException httpException = (retrofit2.HttpException) error;
            callback.onError(httpException.code(), httpException.message());
        } else {
            callback.onError(-1, "系统错误");
        }
    }

    /**
     * Fetches a filtered course list for an int tag with a page size of 20, following the same
     * flow as fetchCoursesBySort.
     */
    public static void fetchCoursesByFilter(int tagCode, int page, final ResultCallback2<CourseListBean> callback) {
        QxtRetrofitManager.getInstance().getServerApi()
                .getCourseListByFilter(tagCode, page, 20)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> parseBundleCourses(callback, response),
                        error -> handleBundleCoursesError(callback, error));
    }

    /**
     * Parses the reply the same way as parseAlbumCourses, including onSuccess(null) when decoding
     * fails.
     */
    private static void parseBundleCourses(final ResultCallback2<CourseListBean> callback, JSONObject response) throws Exception {
        if (response.getIntValue("ret") != 0) {
            callback.onError(response.getIntValue("ret"), response.getString("msg"));
            return;
        }

        CourseListBean listBean;
        try {
            listBean = JSON.parseObject(response.getJSONObject("data").toString(), CourseListBean.class);
            callback.onSuccess(listBean);
        } catch (Exception e) {
            callback.onSuccess(null);
            e.printStackTrace();
        }
    }

    /**
     * A cached success returns without a callback; other errors map to the HTTP status code or to
     * -1.
     */
    private static void handleBundleCoursesError(final ResultCallback2<CourseListBean> callback, Throwable error) throws Exception {
        error.printStackTrace();

        if (error instanceof CachedExceptionWrapper) {
            if (((CachedExceptionWrapper) error).isCacheSuccess()) {
                // 缓存成功
                return;
            }
        }

        if (error instanceof retrofit2.HttpException) {
            retrofit2.HttpException httpException = (retrofit2.HttpException) error;
            callback.onError(httpException.code(), httpException.message());
        } else {
            callback.onError(-1, "系统错误");
        }
    }
}
