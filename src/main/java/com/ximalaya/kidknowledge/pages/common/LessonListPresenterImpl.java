/*
 * Presents the favourites list: each load asks the server for favourites with listFavors, parses
 * the JSON into books and lessons, and hands the result to the bound view on the main thread. The
 * first page goes through showLessonFeed or showEmpty, and later pages through appendLessonFeed,
 * where null means failure. Opening a lesson fetches its detail and starts playback. favorContent
 * calls removeFavorite and reports the outcome through onFavorStateChanged or showFavorError. Each
 * network call runs on the IO scheduler, and failures inside the success consumers are thrown so
 * the error consumers handle them.
 */
package com.ximalaya.kidknowledge.pages.common;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.bean.IContentBean;
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.bean.lessson.LessonBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailBean;
import com.ximalaya.kidknowledge.bean.lessson.listlesson.ListLessonFeedDataBean;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.kidknowledge.track.TrackConverter;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.kidknowledge.network.cache.wrapper.TypeWrapper;
import com.ximalaya.kidknowledge.service.error.ServiceException;
import com.ximalaya.kidknowledge.utils.LocationHelper;
import com.ximalaya.kidknowledge.utils.PlaybackHelper;
import com.ximalaya.kidknowledge.utils.crypto.AesUtil;
import com.ximalaya.kidknowledge.utils.JsonUtils;
import com.ximalaya.kidknowledge.widgets.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class LessonListPresenterImpl implements LessonListContract.LessonListPresenter {

    public LessonListContract.LessonListView view;

    public LessonListPresenterImpl(LessonListContract.LessonListView view) {
        this.view = view;
        // Registers itself with the view at construction, so the view can call back into this
        // presenter before start runs.
        view.setPresenter(this);

    }

    @Override
    public void start() {
        // The loading indicator is hidden only on a non-empty first page; the empty and error
        // paths call other view methods instead.
        view.showLoading();
        loadFirstPage();
    }

    @Override
    public void loadFirstPage() {
        // The first page always asks for offset 0 and a count of 10.
        Observable<TypeWrapper<JsonObject>> request = requestLessonList(0, 10);
        // A null request, when no Retrofit manager exists, leaves the view without any callback.
        if (request != null) {
            // Passing true to observeOn delays errors until items already queued have reached the
            // main thread.
            request.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribe(new Consumer<TypeWrapper<JsonObject>>() {
                        @Override
                        public void accept(TypeWrapper<JsonObject> wrapper) throws Exception {
                            JsonObject jsonObject = wrapper.getTypedValue();
                            // A ret of 0 means success. Any other code is thrown as a
                            // ServiceException, which RxJava routes to the error consumer below,
                            // so the view shows the network error.
                            int ret = jsonObject.get("ret").getAsInt();
                            if (ret == 0) {
                                ListLessonFeedDataBean feedDataBean = parseLessonFeed(jsonObject);
                                // A failed parse (null), a missing list or a list with no usable
                                // items all count as empty.
                                if (feedDataBean == null || feedDataBean.dataList == null || feedDataBean.dataList.size() < 1) {
                                    view.showEmpty();
                                    return;
                                }
                                view.showLessonFeed(feedDataBean);
                                // The paging flag is cleared after the first page whatever
                                // totalCount says, so the view is told there is nothing more to
                                // load.
                                view.setHasMore(false);
                                view.hideLoading();
                            } else {
                                String msg = jsonObject.get("msg").getAsString();
                                if (TextUtils.isEmpty(msg)) {
                                    throw ServiceException.fromCode(ret);
                                } else {
                                    throw new ServiceException(ret, msg);
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // A wrapped exception whose cached copy was already delivered is
                            // dropped, so the cached list stays on screen instead of an error.
                            if (throwable instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) throwable).isCacheSuccess()) {
                                return;
                            }
                            view.setHasMore(false);
                            view.showNetworkError();
                        }
                    });
        }

    }

    @Override
    public void loadLessons(final int offset, int count) {
        Observable<TypeWrapper<JsonObject>> request = requestLessonList(offset, count);
        if (request != null) {
            request.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribe(new Consumer<TypeWrapper<JsonObject>>() {
                        @Override
                        public void accept(TypeWrapper<JsonObject> jsonObjectTypeWrapper) throws Exception {
                            // Cached answers are used only for offset 0; for later pages a cached
                            // copy is ignored, so a stale page is not appended.
                            if (jsonObjectTypeWrapper.isCache() && offset > 0) {
                                return;
                            }
                            JsonObject jsonObject = jsonObjectTypeWrapper.getTypedValue();
                            int ret = jsonObject.get("ret").getAsInt();
                            if (ret == 0) {
                                // dataBean is null when parsing fails, and it is still handed on,
                                // which the view contract reads as a failed load.
                                ListLessonFeedDataBean dataBean = parseLessonFeed(jsonObject);

                                view.appendLessonFeed(dataBean);
                                view.hideLoading();
                            } else {
                                // Every non-zero ret is reported as code -1, and the server's
                                // message is dropped.
                                throw ServiceException.fromCode(-1);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if (throwable instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) throwable).isCacheSuccess()) {
                                //缓存已读取成功，忽略此错误
                                return;
                            }
                            // null tells the view the page could not be loaded.
                            view.appendLessonFeed(null);
                        }
                    });
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void openLessonDetail(final LessonBean lessonBean) {
        // Shows a blocking dialog, fetches the lesson detail with AES-encrypted longitude and
        // latitude, and plays the lesson on success; a null manager does nothing.
        QxtRetrofitManager manager = QxtRetrofitManager.Companion.getInstance();
        if (manager != null) {
            view.showLoadingDialog();

            manager.getServerApi().getLessonDetailRx(lessonBean.lessonId,
                    AesUtil.encrypt(LocationHelper.getInstance(MainApplication.getInstance()).getLongitude()),//地理位置
                    AesUtil.encrypt(LocationHelper.getInstance(MainApplication.getInstance()).getLatitude()))

                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribe(new Consumer<TypeWrapper<LessonDetailBean>>() {
                        @Override
                        public void accept(TypeWrapper<LessonDetailBean> detailBeanTypeWrapper) throws Exception {
                            view.hideLoadingDialog();
                            LessonDetailBean lessonDetail = detailBeanTypeWrapper.getTypedValue();
                            // Playback needs the detail data and its course. Otherwise the server
                            // message is thrown when there is one, else the ret code, or -1 when
                            // the whole answer is null.
                            if (lessonDetail != null && lessonDetail.data != null && lessonDetail.data.course != null) {
                                TrackConverter.lessonDetailToTrack(lessonDetail.data).setHasCopyRight(true);
                                List<LessonBean> list = new ArrayList<>();
                                list.add(lessonDetail.data);
                                // Plays a one-item list holding only this lesson, starting at
                                // index 0, within its course.
                                PlaybackHelper.startCourseLesson(null, null, lessonDetail.data.course, list, 0);
                            } else if (lessonDetail != null && !TextUtils.isEmpty(lessonDetail.msg)) {
                                throw new ServiceException(lessonDetail.ret, lessonDetail.msg);
                            } else {
                                throw ServiceException.fromCode((lessonDetail == null) ? -1 : lessonDetail.ret);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            if (throwable instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) throwable).isCacheSuccess()) {
                                //缓存已读取成功，忽略此错误
                                return;
                            }
                            view.hideLoadingDialog();
                            // A ServiceException supplies its own message; any other failure shows
                            // the message for code -1.
                            String errorMsg = (throwable instanceof ServiceException) ? ((ServiceException) throwable).getErrorMessage() : ServiceException.getMessageForCode(-1);
                            ToastUtils.messageToast(MainApplication.getInstance(), errorMsg, Toast.LENGTH_SHORT);
                        }
                    });
        }
    }

    @Override
    public void favorContent(IContentBean bean, final int favorType) {
        view.showLoadingDialog();

        long id;
        boolean isFree = false;
        boolean isVip = false;
        // Books supply their id and turn isFree and isVip flags equal to 1 into true. Lessons
        // supply only their id and report both flags as false.
        if (bean instanceof BookBean) {
            BookBean bookBean = (BookBean) bean;
            id = bookBean.bookId;
            isFree = bookBean.isFree == 1;
            isVip = bookBean.isVip == 1;
        } else if (bean instanceof LessonBean) {
            LessonBean bookBean = (LessonBean) bean;
            id = bookBean.lessonId;
            isFree = false;
            isVip = false;
        } else {
            // Any other content type returns without a request or a view callback.
            return;
        }

        QxtRetrofitManager retrofitManager = QxtRetrofitManager.Companion.getInstance();
        // A missing Retrofit manager also returns without a request or a view callback.
        if (retrofitManager == null) {
            return;
        }

        //收藏记录
        SimpleTrackHelper.Companion.getInstance().recordClickFavorite(isVip, isFree, false, "audio");
        final long finalId = id;
        retrofitManager.getServerApi().removeFavorite(id, favorType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseBean>() {
                    @Override
                    public void accept(BaseBean baseBean) throws Exception {


                        // Both branches hide the dialog. Only ret 0 reports the new state; any
                        // other code shows the favour error.
                        if (baseBean.ret == 0) {
                            view.onFavorStateChanged(finalId, favorType);
                            view.hideLoadingDialog();
                        } else {
                            view.showFavorError();
                            view.hideLoadingDialog();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A transport failure is shown the same way as a server refusal.
                        view.showFavorError();
                        view.hideLoadingDialog();
                    }
                });
    }


    @Nullable
    private Observable<TypeWrapper<JsonObject>> requestLessonList(int lastId, int count) {
        QxtRetrofitManager retrofitManager = QxtRetrofitManager.Companion.getInstance();
        if (retrofitManager != null) {
            return retrofitManager.getServerApi()
                    .listFavors(3, lastId, count);
        }
        return null;

    }

    @Nullable
    private ListLessonFeedDataBean parseLessonFeed(JsonObject jsonObject) {
        try {
            jsonObject = jsonObject.getAsJsonObject("data");
            int totalCount = jsonObject.get("totalCount").getAsInt();
            JsonArray jsonArray = jsonObject.getAsJsonArray("dataList");
            // A missing dataList gives a null list, while a present but empty one gives an empty
            // list; the first-page handler treats both as empty.
            List<IContentBean> dataList = jsonArray != null ? new ArrayList<IContentBean>() : null;
            if (jsonArray != null && jsonArray.size() > 0) {
                Gson gson = JsonUtils.JsonHelper.getGson();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonObject item = jsonArray.get(i).getAsJsonObject();
                    if (item != null) {
                        // An entry without a type field throws here, escapes to the outer catch
                        // and discards the whole page.
                        int productType = item.get("type").getAsInt();
                        JsonObject tData = item.getAsJsonObject("item");

                        // break rather than continue, so a -1 type or a missing item drops every
                        // entry after it.
                        if (productType == -1 || tData == null) {
                            break;
                        }
                        IContentBean obj = null;
                        switch (productType) {
                            case 2:
                                // A malformed item is logged and skipped, leaving obj null, so the
                                // rest of the page still parses.
                                try {
                                    obj = gson.fromJson(tData, BookBean.class);

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                break;
                            case 3:
                                try {
                                    obj = gson.fromJson(tData, LessonBean.class);

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                break;
                        }
                        if (obj != null) {
                            dataList.add(obj);
                        }
                    }
                }
            }
            ListLessonFeedDataBean data = new ListLessonFeedDataBean();
            data.totalCount = totalCount;
            data.dataList = dataList;
            return data;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

}
