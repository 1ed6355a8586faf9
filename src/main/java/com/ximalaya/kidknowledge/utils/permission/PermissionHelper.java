/*
 * Asks the server for a lesson's or a book's detail, sending the current longitude and latitude
 * encrypted with AesUtil. The request runs on the io scheduler, and its result or error is
 * delivered on the Android main thread. The load and fetch methods are other names that only
 * forward to the two request methods.
 */
package com.ximalaya.kidknowledge.utils.permission;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.book.bookdetail.BookDetailBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.utils.LocationHelper;
import com.ximalaya.kidknowledge.utils.crypto.AesUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the detail of a lesson or a book, whose auth info tells whether the user may play it. The
 * coordinates go encrypted, as every detail request sends them. The callback runs on the main
 * thread; a failed request or a non-200 answer gives onError.
 */
public class PermissionHelper {

    public interface LessonDetailCallback {
        void onCallBack(LessonDetailBean lessonDetailBean);

        /**
         * Empty by default, so a caller that skips it hears nothing when the request fails.
         */
        default void onError() {
        }
    }

    public interface BookDetailCallback {
        void onCallBack(BookDetailBean bookDetailBean);

        default void onError() {
        }
    }

    public static void requestLessonDetail(long lessonId, LessonDetailCallback callback) {
        LocationHelper location = LocationHelper.getInstance(MainApplication.getInstance());
        // The location is read and encrypted on the calling thread, when the call is made; AesUtil
        // turns an empty or null coordinate into "".
        QxtRetrofitManager.Companion.getInstance().getServerApi()
                .getLessonDetail(lessonId, AesUtil.encrypt(location.getLongitude()), AesUtil.encrypt(location.getLatitude()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onCallBack, error -> callback.onError());
    }

    public static void requestBookDetail(long bookId, BookDetailCallback callback) {
        LocationHelper location = LocationHelper.getInstance(MainApplication.getInstance());
        QxtRetrofitManager.Companion.getInstance().getServerApi()
                .getBookDetail(bookId, AesUtil.encrypt(location.getLongitude()), AesUtil.encrypt(location.getLatitude()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Only status 200 hands over the body; any other status and any thrown error
                    // both end in onError.
                    if (response.code() == 200) {
                        callback.onCallBack(response.body());
                    } else {
                        callback.onError();
                    }
                }, error -> callback.onError());
    }

    public static void loadLessonDetail(long lessonId, LessonDetailCallback callback) {
        requestLessonDetail(lessonId, callback);
    }

    public static void fetchLessonDetail(long lessonId, LessonDetailCallback callback) {
        requestLessonDetail(lessonId, callback);
    }

    public static void loadBookDetail(long bookId, BookDetailCallback callback) {
        requestBookDetail(bookId, callback);
    }

    public static void fetchBookDetail(long bookId, BookDetailCallback callback) {
        requestBookDetail(bookId, callback);
    }
}
