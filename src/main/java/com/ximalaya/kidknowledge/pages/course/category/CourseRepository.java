/*
 * Fetches course categories and paged course lists from the API service, with one public method
 * per endpoint and a private parse and error-handler pair behind each. Every request runs on the
 * Rx io scheduler and delivers on the Android main thread, so callbacks may set LiveData directly.
 * A response is read as an envelope: a non-zero "ret" becomes onError with "ret" and "msg", and
 * otherwise "data" is parsed into beans and passed to onSuccess. Transport errors reach onError
 * unless they carry a successful cache flag, in which case the callback is not called.
 */
package com.ximalaya.kidknowledge.pages.course.category;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.pages.course.category.bean.CategoryBean;
import com.ximalaya.kidknowledge.pages.course.category.bean.CourseListBean;

import java.util.List;

import retrofit2.HttpException;

/**
 * Holds no state; each call subscribes on its own, and results reach the caller only through the
 * callback passed in.
 */
public class CourseRepository {

    /**
     * 获取分类
     */
    public static void getCategoriesById(int type, String id, final ResultCallback2<List<CategoryBean>> callback) {
        // type and id are sent as given. CourseCategoryViewModel passes an empty id for the
        // top-level list and a parent id for sub-categories.
        QxtRetrofitManager.Companion.getInstance().getApiService().getCategoriesById(type, id)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    parseCategoryResponse(callback, response);
                }, throwable -> {
                    handleCategoryError(callback, throwable);
                });
    }

    private static void parseCategoryResponse(ResultCallback2<List<CategoryBean>> callback, JSONObject response) throws Exception {
        // fastjson's getIntValue reads a missing "ret" as 0, so a response without it takes the
        // success path.
        if (response.getIntValue("ret") != 0) {
            callback.onError(response.getIntValue("ret"), response.getString("msg"));
        } else {
            // Parse failures, including a missing "data" array whose toString() then throws a
            // NullPointerException, are reported as onSuccess(null), which callers must treat as
            // an empty result.
            try {
                List<CategoryBean> categories = JSON.parseArray(response.getJSONArray("data").toString(), CategoryBean.class);
                callback.onSuccess(categories);
            } catch (Exception e) {
                callback.onSuccess(null);
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs the throwable first, then makes at most one callback.
     */
    private static void handleCategoryError(ResultCallback2<List<CategoryBean>> callback, Throwable throwable) throws Exception {
        throwable.printStackTrace();

        // When the wrapper reports that cached data succeeded, no callback is made, and the
        // caller's state stays as it was.
        if (throwable instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) throwable).isCacheSuccess()) return;

        // An HttpException passes on its HTTP status code and message. Any other throwable becomes
        // code -1 with a fixed message.
        if (throwable instanceof HttpException) {
            HttpException exception = (HttpException) throwable;
            callback.onError(exception.code(), exception.message());
        } else {
            callback.onError(-1, "系统错误");
        }
    }

    /**
     * 获取课程列表
     */
    public static void getSortedCourseList(String categoryId, int offset, String order, final ResultCallback2<CourseListBean> callback) {
        // Asks for a fixed page of 10 starting at offset, with order as the sort/filter value and
        // an empty string as the last argument. Callers detect the last page by receiving fewer
        // than 10 items.
        QxtRetrofitManager.Companion.getInstance().getApiService().getSortedCourseList(categoryId, offset, 10, order, "")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    parseSortedCourseResponse(callback, response);
                }, throwable -> {
                    handleSortedCourseError(callback, throwable);
                });
    }

    /**
     * Same envelope rules as parseCategoryResponse, except that "data" is a single object mapped
     * to CourseListBean.
     */
    private static void parseSortedCourseResponse(ResultCallback2<CourseListBean> callback, JSONObject response) throws Exception {
        if (response.getIntValue("ret") != 0) {
            callback.onError(response.getIntValue("ret"), response.getString("msg"));
        } else {
            try {
                // A missing "data" object makes toString() throw, which ends in onSuccess(null).
                CourseListBean listBean = JSON.parseObject(response.getJSONObject("data").toString(), CourseListBean.class);
                callback.onSuccess(listBean);
            } catch (Exception e) {
                callback.onSuccess(null);
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies the cache, HTTP and fallback rules of handleCategoryError to the sorted course
     * request.
     */
    private static void handleSortedCourseError(ResultCallback2<CourseListBean> callback, Throwable throwable) throws Exception {
        throwable.printStackTrace();

        if (throwable instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) throwable).isCacheSuccess()) return;

        if (throwable instanceof HttpException) {
            HttpException exception = (HttpException) throwable;
            callback.onError(exception.code(), exception.message());
        } else {
            callback.onError(-1, "系统错误");
        }
    }

    /**
     * Same offset and 10-item page contract as getSortedCourseList, without a sort value;
     * CourseCategoryViewModel uses it for courseType 1.
     */
    public static void getCourseList(String categoryId, int offset, final ResultCallback2<CourseListBean> callback) {
        QxtRetrofitManager.Companion.getInstance().getApiService().getCourseList(categoryId, offset, 10)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    parseCourseResponse(callback, response);
                }, throwable -> {
                    handleCourseError(callback, throwable);
                });
    }

    /**
     * A bad payload gives onSuccess(null), which CourseCategoryViewModel counts as an empty page.
     */
    private static void parseCourseResponse(ResultCallback2<CourseListBean> callback, JSONObject response) throws Exception {
        if (response.getIntValue("ret") != 0) {
            callback.onError(response.getIntValue("ret"), response.getString("msg"));
        } else {
            try {
                CourseListBean listBean = JSON.parseObject(response.getJSONObject("data").toString(), CourseListBean.class);
                callback.onSuccess(listBean);
            } catch (Exception e) {
                callback.onSuccess(null);
                e.printStackTrace();
            }
        }
    }

    /**
     * An error swallowed for a cached success leaves any loading dialog and course state unchanged
     * in the caller.
     */
    private static void handleCourseError(ResultCallback2<CourseListBean> callback, Throwable throwable) throws Exception {
        throwable.printStackTrace();

        if (throwable instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) throwable).isCacheSuccess()) return;

        if (throwable instanceof HttpException) {
            HttpException exception = (HttpException) throwable;
            callback.onError(exception.code(), exception.message());
        } else {
            callback.onError(-1, "系统错误");
        }
    }

    /**
     * Same offset and 10-item page contract, used for courseType 2.
     */
    public static void getPagedCourseList(String categoryId, int offset, final ResultCallback2<CourseListBean> callback) {
        QxtRetrofitManager.Companion.getInstance().getApiService().getPagedCourseList(categoryId, offset, 10)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    parsePagedCourseResponse(callback, response);
                }, throwable -> {
                    handlePagedCourseError(callback, throwable);
                });
    }

    /**
     * Same "ret", "msg" and "data" handling as the other course parsers.
     */
    private static void parsePagedCourseResponse(ResultCallback2<CourseListBean> callback, JSONObject response) throws Exception {
        if (response.getIntValue("ret") != 0) {
            callback.onError(response.getIntValue("ret"), response.getString("msg"));
        } else {
            try {
                CourseListBean listBean = JSON.parseObject(response.getJSONObject("data").toString(), CourseListBean.class);
                callback.onSuccess(listBean);
            } catch (Exception e) {
                callback.onSuccess(null);
                e.printStackTrace();
            }
        }
    }

    /**
     * Same cache, HTTP and -1 fallback rules as the other error handlers.
     */
    private static void handlePagedCourseError(ResultCallback2<CourseListBean> callback, Throwable throwable) throws Exception {
        throwable.printStackTrace();

        if (throwable instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) throwable).isCacheSuccess()) return;

        if (throwable instanceof HttpException) {
            HttpException exception = (HttpException) throwable;
            callback.onError(exception.code(), exception.message());
        } else {
            callback.onError(-1, "系统错误");
        }
    }

    /**
     * Same offset and 10-item page contract, used for courseType 10.
     */
    public static void getRecentCourseList(String categoryId, int offset, final ResultCallback2<CourseListBean> callback) {
        QxtRetrofitManager.Companion.getInstance().getApiService().getRecentCourseList(categoryId, offset, 10)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    parseRecentCourseResponse(callback, response);
                }, throwable -> {
                    handleRecentCourseError(callback, throwable);
                });
    }

    /**
     * Same envelope handling; a parse failure ends as onSuccess(null).
     */
    private static void parseRecentCourseResponse(ResultCallback2<CourseListBean> callback, JSONObject response) throws Exception {
        if (response.getIntValue("ret") != 0) {
            callback.onError(response.getIntValue("ret"), response.getString("msg"));
        } else {
            try {
                CourseListBean listBean = JSON.parseObject(response.getJSONObject("data").toString(), CourseListBean.class);
                callback.onSuccess(listBean);
            } catch (Exception e) {
                callback.onSuccess(null);
                e.printStackTrace();
            }
        }
    }

    private static void handleRecentCourseError(ResultCallback2<CourseListBean> callback, Throwable throwable) throws Exception {
        throwable.printStackTrace();

        if (throwable instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) throwable).isCacheSuccess()) return;

        if (throwable instanceof HttpException) {
            HttpException exception = (HttpException) throwable;
            callback.onError(exception.code(), exception.message());
        } else {
            callback.onError(-1, "系统错误");
        }
    }

    /**
     * Same offset and 10-item page contract, used for courseType 11.
     */
    public static void getTaggedCourseList(String categoryId, int offset, final ResultCallback2<CourseListBean> callback) {
        QxtRetrofitManager.Companion.getInstance().getApiService().getTaggedCourseList(categoryId, offset, 10)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    parseTaggedCourseResponse(callback, response);
                }, throwable -> {
                    handleTaggedCourseError(callback, throwable);
                });
    }

    /**
     * Same envelope handling; a missing or malformed "data" object ends as onSuccess(null).
     */
    private static void parseTaggedCourseResponse(ResultCallback2<CourseListBean> callback, JSONObject response) throws Exception {
        if (response.getIntValue("ret") != 0) {
            callback.onError(response.getIntValue("ret"), response.getString("msg"));
        } else {
            try {
                CourseListBean listBean = JSON.parseObject(response.getJSONObject("data").toString(), CourseListBean.class);
                callback.onSuccess(listBean);
            } catch (Exception e) {
                callback.onSuccess(null);
                e.printStackTrace();
            }
        }
    }

    private static void handleTaggedCourseError(ResultCallback2<CourseListBean> callback, Throwable throwable) throws Exception {
        throwable.printStackTrace();

        if (throwable instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) throwable).isCacheSuccess()) return;

        if (throwable instanceof HttpException) {
            HttpException exception = (HttpException) throwable;
            callback.onError(exception.code(), exception.message());
        } else {
            callback.onError(-1, "系统错误");
        }
    }

    /**
     * flag is sent as given. CourseCategoryViewModel passes its categoryId here, empty for the top
     * level, and sets hasSubCategory to true only for courseType 10.
     */
    public static void getCategoriesByFlag(String flag, boolean hasSubCategory, final ResultCallback2<List<CategoryBean>> callback) {
        QxtRetrofitManager.Companion.getInstance().getApiService().getCategoriesByFlag(flag, hasSubCategory)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    parseFlagCategoryResponse(callback, response);
                }, throwable -> {
                    handleFlagCategoryError(callback, throwable);
                });
    }

    /**
     * Same "ret" and "data" array handling as parseCategoryResponse, so a failed parse also yields
     * onSuccess(null).
     */
    private static void parseFlagCategoryResponse(ResultCallback2<List<CategoryBean>> callback, JSONObject response) throws Exception {
        if (response.getIntValue("ret") != 0) {
            callback.onError(response.getIntValue("ret"), response.getString("msg"));
        } else {
            try {
                List<CategoryBean> categories = JSON.parseArray(response.getJSONArray("data").toString(), CategoryBean.class);
                callback.onSuccess(categories);
            } catch (Exception e) {
                callback.onSuccess(null);
                e.printStackTrace();
            }
        }
    }

    /**
     * Same cache, HTTP and fallback rules as handleCategoryError.
     */
    private static void handleFlagCategoryError(ResultCallback2<List<CategoryBean>> callback, Throwable throwable) throws Exception {
        throwable.printStackTrace();

        if (throwable instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) throwable).isCacheSuccess()) return;

        if (throwable instanceof HttpException) {
            HttpException exception = (HttpException) throwable;
            callback.onError(exception.code(), exception.message());
        } else {
            callback.onError(-1, "系统错误");
        }
    }

}
